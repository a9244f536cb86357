package valdator.tools.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class HtmlDiffToolTest {

  @Test
  public void marksChangedWordsUpToTheLastWord() {
    HtmlDiffTool tool = new HtmlDiffTool();
    tool.setDeletedPreTag("<del>");
    tool.setInsertedPreTag("<ins>");
    String out = tool.diffString("the quick brown fox jumps", "the slow brown fox jumps");
    assertEquals(" the <del>quick </del><ins> slow</ins> brown fox jumps", out);
  }

  @Test
  public void keepsTheTagsOfTheNewTextOutOfTheComparison() {
    HtmlDiffTool tool = new HtmlDiffTool();
    tool.setInsertedPreTag("<ins>");
    String out = tool.diffString("<p>one two three</p>", "<p>one <b>two</b> four three</p>");
    // the tags around an unchanged word are restored, also those after the last word; only the new word is marked
    assertEquals(" <p> one<b> two</b><ins> four</ins> three</p>", out);
  }

  // the old words before the first word both texts share are marked deleted, not lost
  @Test
  public void marksTheOldWordsBeforeTheFirstSharedWordAsDeleted() {
    HtmlDiffTool tool = new HtmlDiffTool();
    tool.setDeletedPreTag("<del>");
    tool.setInsertedPreTag("<ins>");
    assertEquals(" <del>the </del><ins> a</ins> quick fox", tool.diffString("the quick fox", "a quick fox"));
  }
}
