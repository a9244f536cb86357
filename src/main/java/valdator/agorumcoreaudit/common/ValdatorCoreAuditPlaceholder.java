/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package valdator.agorumcoreaudit.common;

public class ValdatorCoreAuditPlaceholder {
}
