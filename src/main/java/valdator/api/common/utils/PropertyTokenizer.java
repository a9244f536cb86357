/*
 * Splits a property expression into PropertyTokens once in the constructor, then serves them
 * through a cursor. Identifiers run over identifier and digit characters, numbers over digits,
 * each punctuation character is its own token, and quoted text becomes one IDENTIFIER with
 * backslash escapes. Parsers can look ahead with peek and skip, and backtrack by saving getIndex
 * and later calling rewind.
 */
package valdator.api.common.utils;

import valdator.api.common.exceptions.ApiException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertyTokenizer implements Iterator<PropertyToken>
{
    /**
     * size is kept in step with tokens by remove; index is the position of the next token.
     */
    private List<PropertyToken> tokens;
    private int index;
    private int size;

    public PropertyTokenizer(final String property) throws ApiException
    {
        tokens = tokenize(property);
        index = 0;
        size = tokens.size();
    }

    private static List<PropertyToken> tokenize(final String property) throws ApiException
    {
        final List<PropertyToken> result = new ArrayList<>();

        for (int i = 0, len = property.length(); i < len; )
        {
            char c = property.charAt(i);

            final PropertyToken token = new PropertyToken(c);

            switch (token.type)
            {
                case IDENTIFIER:
                {
                    int j;
                    // An identifier continues through digits, so "item2" is one token while
                    // "2item" gives NUMBER "2" then IDENTIFIER "item"; spaces also count, so "a b"
                    // stays one token.
                    for (j = i + 1; j < len; j++)
                    {
                        final PropertyToken.Type type = PropertyToken.characterType(property.charAt(j));
                        if (type != PropertyToken.Type.IDENTIFIER && type != PropertyToken.Type.NUMBER)
                            break;
                    }
                    token.value = property.substring(i, j);
                    i = j;
                }
                break;

                case NUMBER:
                {
                    int j;
                    // Only digits continue a number, so "1.5" gives NUMBER, DOT, NUMBER.
                    for (j = i + 1; j < len; j++)
                    {
                        final PropertyToken.Type type = PropertyToken.characterType(property.charAt(j));
                        if (type != PropertyToken.Type.NUMBER)
                            break;
                    }
                    token.value = property.substring(i, j);
                    i = j;
                }
                break;

                case DOT:
                case COMMA:
                case BRACKET_OPEN:
                case BRACKET_CLOSE:
                case BRACE_OPEN:
                case BRACE_CLOSE:
                case PARENTHESIS_OPEN:
                case PARENTHESIS_CLOSE:
                case ANGLE_OPEN:
                case ANGLE_CLOSE:
                {
                    token.value = Character.toString(c);
                    i++;
                }
                break;

                // A backslash makes the next character literal, so the quoted input a\"b gives the
                // value a"b; a missing closing quote takes the rest of the input.
                case QUOTE:
                {
                    i++; // skip the " sign
                    boolean escaped = false;
                    final StringBuilder value = new StringBuilder();

                    while (i < len)
                    {
                        c = property.charAt(i);

                        if (!escaped)
                        {
                            if (c == '\\')
                            {
                                escaped = true;
                                i++;
                                continue;
                            }
                            else if (PropertyToken.characterType(c) == PropertyToken.Type.QUOTE)
                            {
                                i++; // skip the " sign
                                break;
                            }
                        }

                        value.append(c);
                        escaped = false;
                        i++;
                    }

                    // Retyped so that parsers treat quoted text like a plain name, even when it
                    // holds dots or brackets.
                    token.type = PropertyToken.Type.IDENTIFIER;
                    token.value = value.toString();
                }
                break;
            }

            result.add(token);
        }

        return result;
    }

    @Override
    public boolean hasNext()
    {
        return index < size;
    }

    @Override
    public PropertyToken next()
    {
        // next and peek do not check bounds; past the end List.get throws
        // IndexOutOfBoundsException, so callers test hasNext first.
        return tokens.get(index++);
    }

    @Override
    public void remove()
    {
        // Removes the token last returned by next and steps the cursor back, so next then returns
        // the token that followed it.
        tokens.remove(--index);
        size--;
    }

    public PropertyToken peek()
    {
        return tokens.get(index);
    }

    public void skip()
    {
        index++;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Restores a position saved with getIndex; the value is not checked.
     */
    public void rewind(final int index)
    {
        this.index = index;
    }
}
