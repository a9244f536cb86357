/*
 * Token of a property expression: a Type chosen from one character, plus the text that
 * PropertyTokenizer fills in. characterType maps eleven punctuation characters to their own types,
 * digits to NUMBER, and every other character, whitespace included, to IDENTIFIER.
 */
package valdator.api.common.utils;

public class PropertyToken
{
    public static enum Type
    {
        IDENTIFIER,
        NUMBER,
        DOT,
        COMMA,
        BRACKET_OPEN,
        BRACKET_CLOSE,
        BRACE_OPEN,
        BRACE_CLOSE,
        PARENTHESIS_OPEN,
        PARENTHESIS_CLOSE,
        ANGLE_OPEN,
        ANGLE_CLOSE,
        QUOTE;
    }

    public Type type;
    public String value;

    /**
     * Only the type is set; value stays null until the tokenizer assigns it.
     */
    public PropertyToken(final char c)
    {
        this.type = characterType(c);
    }

    public static Type characterType(final char c)
    {
        if (c == '.')
            return Type.DOT;
        if (c == ',')
            return Type.COMMA;
        if (c == '[')
            return Type.BRACKET_OPEN;
        if (c == ']')
            return Type.BRACKET_CLOSE;
        if (c == '{')
            return Type.BRACE_OPEN;
        if (c == '}')
            return Type.BRACE_CLOSE;
        if (c == '(')
            return Type.PARENTHESIS_OPEN;
        if (c == ')')
            return Type.PARENTHESIS_CLOSE;
        if (c == '<')
            return Type.ANGLE_OPEN;
        if (c == '>')
            return Type.ANGLE_CLOSE;
        if (c == '"')
            return Type.QUOTE;
        // Character.isDigit also accepts non-ASCII Unicode digits.
        if (Character.isDigit(c))
            return Type.NUMBER;
        return Type.IDENTIFIER;
    }
}
