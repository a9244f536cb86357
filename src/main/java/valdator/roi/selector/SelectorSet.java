package valdator.roi.selector;

import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;

/**
 * Values, each with a selector; finds the value(s) whose selector selects an object. Where several
 * selectors select the object, the one of the highest priority (the most specific selector) wins;
 * among equal priorities the one added first.
 */
public class SelectorSet<T>
{
	private static class Entry<T>
	{
		private final T value;
		private final Selector selector;

		Entry(T value, Selector selector)
		{
			this.value = value;
			this.selector = selector;
		}
	}

	private final List<Entry<T>> entries = new ArrayList<Entry<T>>();

	public void add(T value, Selector selector)
	{
		entries.add(new Entry<T>(value, selector));
	}

	/**
	 * @return the value of the selecting selector of the highest priority, null if none selects
	 *         the object
	 */
	public T selecting(SessionController sessionController, BaseObject object)
	{
		Entry<T> best = null;
		for(Entry<T> entry : entries)
		{
			if(entry.selector.selects(sessionController, object))
			{
				if(best == null || entry.selector.getPriority().compareTo(best.selector.getPriority()) > 0)
					best = entry;
			}
		}
		return (best != null) ? best.value : null;
	}

	/**
	 * @return the values of all selecting selectors, the one of the highest priority first
	 */
	public List<T> allSelecting(SessionController sessionController, BaseObject object)
	{
		List<Entry<T>> selecting = new ArrayList<Entry<T>>();
		for(Entry<T> entry : entries)
		{
			if(entry.selector.selects(sessionController, object))
			{
				int i = 0;
				while(i < selecting.size() && selecting.get(i).selector.getPriority().compareTo(entry.selector.getPriority()) >= 0)
					i++;
				selecting.add(i, entry);
			}
		}
		List<T> values = new ArrayList<T>();
		for(Entry<T> entry : selecting)
			values.add(entry.value);
		return values;
	}
}
