package valdator.tools.diff;

/**
 * A word of one text matched to a word of the other text: the word and the index of its partner
 * in the other text's list.
 */
public class DiffBean {
    private String text = null;
    private int row = 0;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
