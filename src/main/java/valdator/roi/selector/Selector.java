/*
 * Compiles a path expression of bracketed phrases joined by / and // into a list of Phrase steps
 * plus a Priority, and tests whether a BaseObject is selected by it. Matching runs from the last
 * phrase back to the first. Consecutive bracket phrases must all hold on the same object, / moves
 * to a direct parent, and // lets the phrase before it match any ancestor. Priority is Comparable
 * and ranks selectors by how many id phrases and other phrases they hold at each step, counted
 * from the end.
 */
package valdator.roi.selector;

import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;

public class Selector
{
	/**
	 * Compared element by element from index 0. The shorter list is padded with zeros in place, so
	 * a comparison grows the lists of both objects. Example: [1,0] against [0,1,0,0] pads the
	 * first to [1,0,0,0] and returns 1 at index 0.
	 */
	public static class Priority implements Comparable<Priority>
	{
		private final List<Integer> priority;

		public Priority(List<Integer> priority)
		{
			this.priority = priority;
		}

		@Override
		public int compareTo(Priority o)
		{
			List<Integer> otherPrio = o.priority;
			List<Integer> thisPrio = priority;
			int count = thisPrio.size();
			if(thisPrio.size() > otherPrio.size())
			{
				count = thisPrio.size();
				while(thisPrio.size() > otherPrio.size())
				{
					otherPrio.add(0);
				}
			}
			if(otherPrio.size() > thisPrio.size())
			{
				count = otherPrio.size();
				while(otherPrio.size() > thisPrio.size())
				{
					thisPrio.add(0);
				}
			}
			for(int i = 0; i <= count - 1; i++)
			{
				if(thisPrio.get(i) > otherPrio.get(i))
					return 1;
				if(thisPrio.get(i) < otherPrio.get(i))
					return -1;
			}
			return 0;
		}

	}

	private final List<Phrase> phrases;
	private final Priority priority;

	private Selector(List<Integer> priority, List<Phrase> phrases)
	{
		this.priority = new Priority(priority);
		this.phrases = phrases;
	}

	public static Selector compile(String source)
	{
		List<Phrase> phrases = new ArrayList<Phrase>();
		List<Integer> priority = new ArrayList<Integer>();

		// An empty source yields no phrases, and selects then returns true for every object.
		if(source.isEmpty())
			return new Selector(priority, phrases);

		Integer start = null;
		Integer stop = null;
		// Counts brackets nested inside an open phrase, such as a regex character class, so only
		// the matching ']' closes the phrase.
		int regexBracks = 0;
		boolean isInBrackets = false;
		// Characters outside brackets other than '/' are skipped.
		for(int i = 0; i < source.length(); i++)
		{
			if(source.charAt(i) == '[')
			{
				if(start == null)
				{
					start = i;
					isInBrackets = true;
				}
				else
				{
					regexBracks++;
				}
			}
			else if(source.charAt(i) == ']')
			{
				if(regexBracks == 0)
				{
					stop = i;
					isInBrackets = false;
				}
				regexBracks--;
			}
			else if(source.charAt(i) == '/' && !isInBrackets)
			{
				// Separators count only outside brackets, so the slashes in [a=/x/] stay part of
				// the phrase.
				if((i + 1 < source.length()) && (source.charAt(i + 1) == '/'))
				{
					phrases.add(Phrase.DoubleSlash);
					i++;
				}
				else
				{
					phrases.add(Phrase.Slash);
				}
			}
			if((start != null) && (stop != null))
			{
				String sub = source.substring(start, stop + 1);
				// A phrase containing "=/" (which includes "!=/") becomes a regex comparison; all
				// other phrases compare as strings.
				if(sub.indexOf("=/") != -1)
				{
					phrases.add(new Phrase(sub, Phrase.Type.REGEX));
				}
				else
				{
					phrases.add(new Phrase(sub, Phrase.Type.STRING));
				}
				start = null;
				stop = null;
				regexBracks = 0;
			}
		}
		int oldVal = 0;
		int index = 0;
		// Walks the phrases from last to first. index advances 2 for each / and 4 for each //; id
		// phrases ([#...]) count at slot index and other phrases at index+1. Example:
		// "[a=1]//[#5]" puts [#5] in slot 0, then // moves index to 4, then [a=1] goes in slot 5,
		// giving [1,0,0,0,0,1].
		for(int j = phrases.size() - 1; j >= 0; j--)
		{
			Phrase p = phrases.get(j);
			// Keeps the list at least index+2 long, so both slots written below exist.
			while(priority.size() - 1 < index + 1)
			{
				priority.add(0);
			}
			if(p == Phrase.DoubleSlash)
			{
				index += 4;
			}
			else if(p == Phrase.Slash)
			{
				index += 2;
			}
			else if(p.getPhrase().startsWith("[#"))
			{
				if(index < priority.size())
				{
					oldVal = priority.get(index);
				}
				oldVal++;
				priority.set(index, oldVal);
			}
			else
			{
				if(index + 1 < priority.size())
				{
					oldVal = priority.get(index + 1);
				}
				oldVal++;
				priority.set(index + 1, oldVal);
			}
		}
		return new Selector(priority, phrases);
	}

	Priority getPriority()
	{
		return priority;
	}

	List<Phrase> getPhrases()
	{
		return phrases;
	}

	public boolean selects(GlobalObjectClientBean object)
	{
		return selects(object.getSessionController(), object, phrases.size() - 1, false);
	}

	public boolean selects(SessionController sessionController, BaseObject object)
	{
		return selects(sessionController, object, phrases.size() - 1, false);
	}

	/**
	 * index is the phrase still to satisfy, counting down. ancestors is true right after a // and
	 * lets a bracket phrase be retried on each parent in turn.
	 */
	private boolean selects(SessionController sessionController, BaseObject object, int index, boolean ancestors)
	{
		// All phrases are consumed, so the path matched. With "/[a]" this means a leading / only
		// requires the object to have at least one parent.
		if(index < 0)
			return true;
		Phrase phrase = phrases.get(index);
		try
		{
			if(phrase == Phrase.DoubleSlash)
			{
				for(BaseObject parent : object.parents())
				{
					if(selects(sessionController, parent, index - 1, true))
						return true;
				}
				return false;

			}
			else if(phrase == Phrase.Slash)
			{
				for(BaseObject parent : object.parents())
					if(selects(sessionController, parent, index - 1, false))
						return true;
				return false;
			}
			else
			{
				// The phrase to the left is tested on the same object, so "[a][b]" needs both to
				// hold on one object.
				if(phrase.match(sessionController, object))
					if(selects(sessionController, object, index - 1, false))
						return true;
				if(ancestors)
				{
					for(BaseObject parent : object.parents())
					{
						if(selects(sessionController, parent, index, ancestors))
							return true;
					}
				}
				else
				{
					return false;
				}
			}
		}
		catch(Exception e)
		{
			// Exceptions from attribute access are rethrown as whatever Beans.translate returns,
			// which must be unchecked because this method declares none.
			throw Beans.translate(e);
		}
		return false;
	}
}
