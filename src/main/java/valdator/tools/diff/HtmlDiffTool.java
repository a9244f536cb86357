/*
 * Produces an HTML word diff between an old and a new text. Tags in both texts are swapped for
 * placeholder keys, both texts are split on whitespace, and the new text's tags are set aside by
 * the position of the word they precede. diff then pairs words between the two lists, starting
 * from words that occur exactly once in each and spreading to their neighbours. diffString walks
 * the new words, wrapping unpaired new words in the inserted tags and unpaired old words in the
 * deleted tags. replacedTags is shared by both texts within one call, so an identical tag gets one
 * key, and the keys are handed back to strReplace at the end; main runs this over files named on
 * the command line.
 */
package valdator.tools.diff;

import valdator.commons.string.StringUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlDiffTool {
    /**
     * Maps each distinct tag text to its placeholder key; it is rebuilt at the start of every
     * diffString call and filled by replaceWithFunction.
     */
    public Hashtable replacedTags = null;
    /**
     * Numbers the placeholder keys and is never reset, so keys keep growing across calls on the
     * same instance.
     */
    private long counter = 0;
    
    /**
     * Markup written around each unpaired old word; the setters below replace these four strings
     * for later calls.
     */
    private String deletedPreTag = "<del style=\"background:#FF8888;\">";
    private String deletedPostTag = "</del>";

    private String insertedPreTag = "<ins style=\"background:#88FF88;\">";
    private String insertedPostTag = "</ins>";
    

    /**
     * Example: old "a b c" and new "a x c" give tokens [a,b,c] and [a,x,c,""]; a and c are paired,
     * so the output is " a", then the deleted "b", then the inserted " x", then " c". Tags of the
     * old text are dropped, and only the new text's tags come back.
     */
    public String diffString(String text1, String text2) {
        replacedTags = new Hashtable();
        
        // Each text now ends in whitespace, so the split of the new text ends in one empty token;
        // the output loop stops before it, and the tags before it are still emitted.
        text1 = text1 + "\n\n";
        text2 = text2 + "\n\n";

        // Every tag becomes " key " so that the whitespace split gives it a token of its own; this
        // has to run before the split.
        text1 = replaceWithFunction(text1, "\\<(.+?)\\>");
        
        text2 = replaceWithFunction(text2, "\\<(.+?)\\>");

        String[] oArrOrg = text1.split("\\s+");
        
        // The limit -1 keeps the trailing empty token here, while the old split drops it, so n
        // always ends in that empty token.
        String[] nArrOrg = text2.split("\\s+", -1);
        ArrayList o = new ArrayList();
        for (int i = 0; i < oArrOrg.length; i++) {
            // Placeholder tokens of the old text are discarded, so its tags take no part in the
            // diff or the output.
            if (oArrOrg[i].indexOf("S|ReplacedTag") == -1) {
                o.add(oArrOrg[i]);
            }
        }

        // Keyed by the count of word tokens already seen, as a string: tags standing before new
        // word k are concatenated under "k", so "1" holds the tags between the first and second
        // word token.
        Hashtable insertHash = new Hashtable();
        
        ArrayList n = new ArrayList();
        int c = 0;
        for (int i = 0; i < nArrOrg.length; i++) {
            if (nArrOrg[i].indexOf("S|ReplacedTag") == -1) {
                n.add(nArrOrg[i]);
                c++;
            }
            else {
                String s = "";
                if (insertHash.containsKey(""+(c))) {
                    s = (String)insertHash.get(""+(c));
                }
                s = s + nArrOrg[i];
                
                insertHash.put(""+(c), s);
            }
        }

        // After this call a paired entry in either list is a DiffBean holding its text and its
        // index in the other list; an unpaired entry is still the plain String.
        diff(o, n);
        
        String str = "";
        // Old words ahead of the first matched old word are emitted as deleted before the new words.
        for (int i1 = 0; i1 < o.size() && getText(o.get(i1)) == null; i1++) {
            // A text starting with whitespace or a tag splits into a leading empty token, which is
            // skipped here rather than shown as deleted.
            if (getString(o.get(i1)).length() == 0) {
                continue;
            }
            // Tags due before the first new word go out ahead of the first deleted old word;
            // otherwise the main loop would emit them at i = 0.
            if (insertHash.containsKey("0")) {
                str = str + (String)insertHash.get("0");
                insertHash.remove("0");
            }
            str = str + " " + deletedPreTag + getString(o.get(i1)) + " " + deletedPostTag;
        }
        
        // The bound leaves out the final empty token. For each new word its pending tags go first,
        // then either the inserted word, or the paired word followed by the unpaired old words
        // right after its partner.
        for (int i = 0; i < n.size() - 1; i++) {
            if (insertHash.containsKey(""+(i))) {
                str=str+(String)insertHash.get(""+(i));
                insertHash.remove(""+(i));
            }
            if (getText(n.get(i)) == null) {
                str = str + insertedPreTag + " " + getString(n.get(i)) + insertedPostTag ;
            }
            else {
                // In diesem Zweig sind wir, wenn "n.get(i) ok ist"
                String pre = "";
                // Starts at the old index just after this word's partner and stops at the next
                // paired old word, so each run of deleted old words is emitted once, behind the
                // new word paired with the word before the run.
                for (int i1 = getRow(n.get(i)) + 1; i1 < o.size() && getText(o.get(i1)) == null; i1++) {
                    // Tags due before the next new word are placed ahead of these deletions, not
                    // after them.
                    if (insertHash.containsKey(""+(i+1))) {
                        pre=pre + (String)insertHash.get(""+(i+1));
                        insertHash.remove(""+(i+1));
                    }
                    pre = pre + " " + deletedPreTag + getString(o.get(i1)) + " " + deletedPostTag;
                }
                str=str+" "+getText(n.get(i))+pre;
            }
        }
        // the tags after the last word stand before the closing empty token
        if (insertHash.containsKey(""+(n.size() - 1))) {
            str=str+(String)insertHash.get(""+(n.size() - 1));
        }
        
        // Each stored tag text and its placeholder key are passed to strReplace on the finished
        // string, in the table's enumeration order.
        Enumeration enumer = replacedTags.keys();
        
        StringUtils su = new StringUtils();
        
        while (enumer.hasMoreElements()) {
            
            String code = (String)enumer.nextElement();
            String replKey = (String)replacedTags.get(code);
            
            str = su.strReplace(str, replKey, code);
        }
        
        return str;
    }

    /**
     * Replaces every match of the expression by a placeholder key surrounded by blanks.
     */
    private String replaceWithFunction(String s, String regEx) {
        // DOTALL lets a tag run across line breaks, and the lazy .+? ends each match at the first
        // closing bracket, so "<a\nhref=x>" counts as one tag.
        int options = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;

        StringBuffer myStringBuffer = new StringBuffer();
        Pattern pattern = Pattern.compile(regEx, options);
        Matcher myMatcher = pattern.matcher(s);

        int lastEnd = 0;
        while (myMatcher.find()) {
            String founder = myMatcher.group();
            int actStart = myMatcher.start();

            String key = null;
            
            // The same tag text, in either text of one call, gets the key it was first given.
            if (replacedTags.containsKey(founder)) {
                key = (String)replacedTags.get(founder);
            }
            else {
                key = "S|ReplacedTag"+counter+"|E";
                replacedTags.put(founder, key);
                counter++;
            }
            
            // Blanks on both sides make the key a separate token even when the tag touches a word:
            // "x<b>y" becomes "x key y".
            myStringBuffer.append(s.substring(lastEnd, actStart) + " " + key + " ");
            lastEnd = myMatcher.end();
        }
        // Text after the last match, including the appended line breaks, is kept.
        myStringBuffer.append(s.substring(lastEnd));
        return myStringBuffer.toString();
    }

    /**
     * Pairs words of o and n in place, replacing each paired entry in both lists by a DiffBean
     * whose row is the partner's index.
     */
    private void diff(ArrayList o, ArrayList n) {
        // 1. Construe new hashtable with indexing of must-find-bean
        Hashtable ns = new Hashtable();
        Hashtable os = new Hashtable();

        // ns and os map each distinct word to a DiffWordsBean whose row list collects every index
        // where the word occurs, in ascending order.
        for (int i = 0; i < n.size(); i++) {
            DiffWordsBean dob = null;
            if (!ns.containsKey(n.get(i))) {
                dob = new DiffWordsBean();
                ns.put(n.get(i), dob);
            }
            else {
                dob = (DiffWordsBean) ns.get(n.get(i));
            }
            dob.getRows().add(new Integer(i));
        }

        for (int i = 0; i < o.size(); i++) {
            DiffWordsBean dob = null;
            if (!os.containsKey(o.get(i))) {
                dob = new DiffWordsBean();
                os.put(o.get(i), dob);
            }
            else {
                dob = (DiffWordsBean) os.get(o.get(i));
            }
            dob.getRows().add(new Integer(i));
        }

        // 2. Find definetly equal words of new and old document if these words
        // occur exactly once in every document

        Enumeration enumer = ns.keys();
        while (enumer.hasMoreElements()) {
            // Only words with one occurrence in each list are paired here: a word found twice in n
            // is never paired in this step. A failure inside the try just skips that word.
            try {
                String i = (String) enumer.nextElement();
                DiffWordsBean dobNs = (DiffWordsBean) ns.get(i);
                DiffWordsBean dobOs = (DiffWordsBean) os.get(i);
                if (dobNs != null && dobOs != null && dobNs.getRows().size() == 1
                        && dobOs.getRows().size() == 1) {
                    
                    DiffBean dbN = new DiffBean();
                    // dbN records the old index and dbO the new index, so getRow on either side
                    // leads to the partner.
                    int nPos = ((Integer) dobNs.getRows().get(0)).intValue();
                    dbN.setText((String) n.get(nPos));
                    int oPos = ((Integer) dobOs.getRows().get(0)).intValue();
                    dbN.setRow(oPos);
                    n.set(nPos, dbN);

                    DiffBean dbO = new DiffBean();
                    dbO.setText((String) o.get(oPos));
                    dbO.setRow(nPos);
                    o.set(oPos, dbO);
                }
            } catch (Exception e) {
            }
        }

        // 3. Extend the matches: check the words right after and right before
        // each word found so far

        
        for (int i = 0; i < n.size() - 1; i++) {
            // Walks forward so that a pairing made at i+1 is extended again at the next step: with
            // n and o both [x,b,b] and only x unique, the first b and then the second b are paired
            // in turn.
            try {
                if (n.size() > i + 1 && 
                    o.size() > getRow(n.get(i)) + 1) {
                    if (getText(n.get(i)) != null && // Only start from words that are already matched
                        getText(n.get(i + 1)) == null && // See if both words below found words ist not set yet
                        getText(o.get(getRow(n.get(i)) + 1)) == null) {

                        // Both words after the found word are the same
                        if (n.get(i + 1).equals(o.get(getRow(n.get(i)) + 1))) {
                            
                            DiffBean dbN = new DiffBean();
                            dbN.setText(getString(n.get(i + 1)));
                            dbN.setRow(getRow(n.get(i)) + 1);
                            n.set(i + 1, dbN);

                            DiffBean dbO = new DiffBean();
                            dbO.setText(getString(o.get(getRow(n.get(i)) + 1)));
                            dbO.setRow(i + 1);
                            o.set(getRow(n.get(i)) + 1, dbO);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        for (int i = n.size() - 1; i > 0; i--) {
            // Walks backward so pairs spread to earlier words in turn; when the partner sits at
            // old index 0, o.get(-1) throws and the catch moves on to the next word.
            try {
                if (n.size() > i && 
                    o.size() > getRow(n.get(i)) - 1) {
                    if (getText(n.get(i)) != null && // Only start from words that are already matched
                        getText(n.get(i - 1)) == null && // See if both words above found words ist not set yet
                        getText(o.get(getRow(n.get(i)) - 1)) == null) {

                        // Both words before the found word are the same
                        if (n.get(i - 1).equals(o.get(getRow(n.get(i)) - 1))) {
                            
                            DiffBean dbN = new DiffBean();
                            dbN.setText(getString(n.get(i - 1)));
                            dbN.setRow(getRow(n.get(i)) - 1);
                            n.set(i - 1, dbN);

                            DiffBean dbO = new DiffBean();
                            dbO.setText(getString(o.get(getRow(n.get(i)) - 1)));
                            dbO.setRow(i - 1);
                            o.set(getRow(n.get(i)) - 1, dbO);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    private ArrayList buildArrayList(Object[] oArr) {
        ArrayList al = new ArrayList();

        for (int i = 0; i < oArr.length; i++) {
            al.add(oArr[i]);
        }

        return al;
    }

    /**
     * Null marks an entry diff has not paired; a paired entry yields its word.
     */
    private String getText(Object o) {
        String text = null;
        if (o instanceof DiffBean) {
            text = ((DiffBean) o).getText();
        }
        return text;
    }

    /**
     * Returns 0 for an unpaired entry, so callers check getText before relying on the row.
     */
    private int getRow(Object o) {
        int row = 0;
        if (o instanceof DiffBean) {
            row = ((DiffBean) o).getRow();
        }
        return row;
    }

    /**
     * Returns the empty string for a paired entry, so it only yields the word of an unpaired one.
     */
    private String getString(Object o) {
        String s = "";
        if (o instanceof String) {
            s = (String) o;
        }
        return s;
    }

   

    /**
     * Reads the old text from args[0] and the new text from args[1], then writes the diff to
     * args[2] in the platform's default charset. Any failure, including fewer than three
     * arguments, is printed to standard error, and "Finished" is printed either way.
     */
    public static void main(String[] args) {

        
        HtmlDiffTool diffTool = new HtmlDiffTool();
        
        try {
            FileInputStream fis1 = new FileInputStream(args[0]);
            FileInputStream fis2 = new FileInputStream(args[1]);

            StringUtils su = new StringUtils();
            String s1 = su.streamToString(fis1);
            String s2 = su.streamToString(fis2);

            fis1.close();
            fis2.close();

            String out = diffTool.diffString(s1, s2);
            
            FileOutputStream fos = new FileOutputStream(args[2]);
            
            fos.write(out.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        System.err.println("Finished");
    }

    /**
     * @return the deletedPreTag
     */
    public String getDeletedPreTag() {
        return deletedPreTag;
    }

    /**
     * @param deletedPreTag the deletedPreTag to set
     */
    public void setDeletedPreTag(String deletedPreTag) {
        this.deletedPreTag = deletedPreTag;
    }

    /**
     * @return the deletedPostTag
     */
    public String getDeletedPostTag() {
        return deletedPostTag;
    }

    /**
     * @param deletedPostTag the deletedPostTag to set
     */
    public void setDeletedPostTag(String deletedPostTag) {
        this.deletedPostTag = deletedPostTag;
    }

    /**
     * @return the insertedPreTag
     */
    public String getInsertedPreTag() {
        return insertedPreTag;
    }

    /**
     * @param insertedPreTag the insertedPreTag to set
     */
    public void setInsertedPreTag(String insertedPreTag) {
        this.insertedPreTag = insertedPreTag;
    }

    /**
     * @return the insertedPostTag
     */
    public String getInsertedPostTag() {
        return insertedPostTag;
    }

    /**
     * @param insertedPostTag the insertedPostTag to set
     */
    public void setInsertedPostTag(String insertedPostTag) {
        this.insertedPostTag = insertedPostTag;
    }
}
