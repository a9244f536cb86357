/*
 * Holds one token's text and start offset, ordered by offset to rebuild text order.
 */
package valdator.searchengine.proxy.lucene4;

public class TermBean implements Comparable<TermBean>
{
    public Integer position;
    public String text;

    @Override
    public int compareTo(TermBean o)
    {
        return position.compareTo(o.position);
    }
}
