/*
 * SAX handler that collects the text of execsql elements whose name attribute equals the target
 * name given at construction. startDocument makes the result list, and startElement moves a state
 * value among three levels and prepares the current script. characters appends text only in the
 * innermost state, and endElement adds the script when a matching execsql closes. An activity
 * element must come before any execsql, since it creates the script object that later entries
 * fill.
 */
package com.rallefen.framework.test;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.SqlScript;

/** 
 * <pre>
 * 功能简述:
 * Sql 脚本解析
 * </pre>
 * 
 * @className com.rallefen.framework.test.SqlScriptHandle
 */
public class SqlScriptHandle extends DefaultHandler {
    
    
    private final static int DATA_TYPE_SQL_SCRIPTS = 1;
    
    private final static int DATA_TYPE_SQL_ON_SCRIPT = 2;
    
    private final static int DATA_TYPE_SQL = 3;
    
    
    private int state;
    
    private SqlScript currentScript;
    
    private String targetName;
    
    public List<SqlScript> scripts;
    
    /**
     * @param targetName the name of the execsql entries to collect
     */
    public SqlScriptHandle(String targetName) {
        this.targetName = targetName;
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        scripts = new ArrayList<SqlScript>();
        
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
       
        if ("activity".equals(localName)) {
            this.state = DATA_TYPE_SQL_SCRIPTS;
            this.currentScript = new SqlScript();
        } else if ("testcase".equals(localName)) {
            this.state = DATA_TYPE_SQL_ON_SCRIPT;
        } else if ("execsql".equals(localName) && attributes.getValue("name").equals(targetName)) {
            this.state = DATA_TYPE_SQL;
            // sql is reset here because characters may deliver the body in several chunks, which
            // are joined in order.
            this.currentScript.sql = "";
            this.currentScript.type = attributes.getValue("type");
            this.currentScript.result = attributes.getValue("result");
        }
        else{
            // A non-matching execsql, or any other element, falls to the outer state, so its text
            // is ignored.
            this.state = DATA_TYPE_SQL_SCRIPTS;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("execsql".equals(localName) && this.state == DATA_TYPE_SQL){
            //当state 为DATA_TYPE_SQL 时表明匹配到，直接写入返回
            this.scripts.add(this.currentScript);
            // Dropping back a level keeps later text, such as whitespace after the closing tag,
            // out of sql.
            this.state = DATA_TYPE_SQL_ON_SCRIPT;
        }
       
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String data = new String(ch, start, length);
        switch (this.state) {
        case DATA_TYPE_SQL_SCRIPTS:
            break;
        case DATA_TYPE_SQL_ON_SCRIPT:
            break;
        case DATA_TYPE_SQL:
            this.currentScript.sql += data;
            break;
        }
    }

}
