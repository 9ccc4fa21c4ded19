package unnamed;

/**
 * One execsql entry of a test script read by SqlScriptHandle: its type, expected result and SQL.
 */
public class SqlScript {
    public String type;
    public String result;
    public String sql;
}
