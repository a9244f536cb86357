/*
 * Declares an empty class with no fields or methods.
 */
package valdator.searchengine.autoupdate.recurring;

public class RecreateHelper
{

}
