package net.rennevia.adapter;

import android.content.Context;

/**
 * Implemented by objects that need the current Context handed to them by a list item.
 */
public interface ContextHandler {
	/**
	 * Called from the item. Used to update context to some class.<br/>
	 * Use cache, if your item can be removed or recreated while holding Context.
	 * @param c The new Context.
	 */
	public void updateContext(Context c);
}
