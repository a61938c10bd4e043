package com.belvaren.candyapps.entities;

import java.io.Serializable;

/**
 * One filter choice (app category, game category or tag) parsed by Gson from "id" and "name".
 * The checked state is a plain field so it survives serialization through Intent extras.
 */
public class FilterEntity implements Serializable {
    /**
     * Fixed, so a serialized entity still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 2841570329186105347L;

    /**
     * Has no setter, so it comes from parsing or stays 0.
     */
    private int id;
    private String name;
    private boolean checked;

    public FilterEntity() {
    }

    /**
     * The synthetic "all" entries keep the default id 0.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
