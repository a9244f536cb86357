/*
 * Splits each command line into a command and its arguments, and fills `${key}` placeholders in
 * the arguments from a hashtable. Double quotes group text and backslash-escaped quotes are kept
 * as literal quotes. buildExecCommands walks each input string character by character and collects
 * elements into a list. It then wraps the first element as the command and the rest as parameters
 * of a ClientExecuteCommands. main runs one sample line through it with an empty table, so the
 * outcome shows only in the elements printed to stderr.
 */
package valdator.clientexecute.server.dynawebservice;

import valdator.clientexecute.client.beans.ClientExecuteCommands;
import valdator.commons.string.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TestParam
{
    public TestParam()
    {
    }

    /**
     * Returns null for a null array and also for an empty one, never an empty array. Each command
     * string must be non-empty, because element 0 is read unconditionally. paramHash must be
     * non-null whenever a command has arguments. Example: `ls "a b" c` yields command "ls" with
     * parameters "a b" and "c"; the space inside quotes is kept, and the quotes only toggle
     * isCommandPart and are dropped.
     */
    public ClientExecuteCommands[] buildExecCommands(String[] sExecInputCommands, Hashtable paramHash)
    {
        java.util.ArrayList commandElementsSet = null;
        StringUtils strutils = new StringUtils();
        if(sExecInputCommands != null)
        {
            commandElementsSet = new ArrayList();
            int commandlength = sExecInputCommands.length;
            String sCurCommand;
            for(int i = 0; i < commandlength; i++)
            {
                ClientExecuteCommands oneexeccmd;
                sCurCommand = sExecInputCommands[i];
                // escaped quotes are masked so they are not taken as element delimiters
                sCurCommand = strutils.strReplace(sCurCommand, "\\\"", "$$BACKSLASHQUOTE$$");
                char bcommand[] = sCurCommand.toCharArray();
                int bcommandlength = bcommand.length;
                // True between an opening and a closing quote; spaces are then kept inside the
                // current element.
                boolean isCommandPart = false;
                java.lang.StringBuffer oneparamqueue = new StringBuffer();
                java.util.ArrayList oneElemSet = new ArrayList();
                for(int j = 0; j < bcommandlength; j++)
                {
                    char c = bcommand[j];
                    // The last character always closes the current element, so a trailing quote is
                    // dropped, not toggled. Each space outside quotes closes one too, so two
                    // spaces in a row give an empty element.
                    if((c != ' ' || isCommandPart) && j != bcommandlength - 1)
                    {
                        if(c == '"')
                            isCommandPart = !isCommandPart;
                        else
                            oneparamqueue.append(c);
                    } else
                    {
                        // On the last character a plain character is kept, which is how the final
                        // "c" in `ls "a b" c` reaches its element, while a closing space or quote
                        // is not.
                        if(c != ' ' && c != '"')
                            oneparamqueue.append(c);
                        String soneelem = oneparamqueue.toString();
                        // Masked quotes are restored only after delimiting, so they end up in the
                        // element as literal quote characters.
                        soneelem = strutils.strReplace(soneelem, "$$BACKSLASHQUOTE$$", "\"");
                        System.err.println("Element: " + soneelem);
                        oneElemSet.add(soneelem);
                        oneparamqueue = new StringBuffer();
                    }
                }

                oneexeccmd = new ClientExecuteCommands();
                oneexeccmd.setExecuteCommand((String)oneElemSet.get(0));
                if(oneElemSet.size() > 1)
                {
                    int emlength = oneElemSet.size();
                    String svalues[] = new String[emlength - 1];
                    for(int h = 1; h < emlength; h++)
                    {
                        String oneelem = (String)oneElemSet.get(h);
                        // Every key in the table is substituted wherever `${key}` occurs in the
                        // argument; placeholders whose key is absent stay as they are.
                        Enumeration enumParam = paramHash.keys();
                        while(enumParam.hasMoreElements())
                        {
                            String keyval = enumParam.nextElement().toString();
                            String value = paramHash.get(keyval).toString();
                            oneelem = strutils.strReplace(oneelem, "${" + keyval + "}", value);
                        }
                        svalues[h - 1] = oneelem;
                    }

                    // Commands without arguments never get setExecuteParameters called.
                    oneexeccmd.setExecuteParameters(svalues);
                }
                commandElementsSet.add(oneexeccmd);
            }
        }
        ClientExecuteCommands retclient[] = null;
        if(commandElementsSet != null)
        {
            int commandElementsSetSize = commandElementsSet.size();
            if(commandElementsSetSize > 0)
            {
                retclient = new ClientExecuteCommands[commandElementsSetSize];
                for(int k = 0; k < commandElementsSetSize; k++)
                    retclient[k] = (ClientExecuteCommands)commandElementsSet.get(k);

            }
        }
        return retclient;
    }

    public static void main(String args[])
    {
        TestParam tp = new TestParam();
        String s[] = {
            "cmd.exe /c \"\\\"\\\"\" \"\\\"${File}\\\"\""
        };
        tp.buildExecCommands(s, new Hashtable());
    }
}
