/*
 * SAX handler that turns mockData elements into a list of mock records, each holding a URL, a
 * query string and a JSON body read from children of those names. startDocument makes the list,
 * and startElement makes a record for each mockData and notes which child is open. characters
 * appends text to the matching field, and endElement adds the record when mockData closes and
 * clears the child flags. Text counts only when the element type and its in-flag agree, so URL,
 * ParamsStr or JsonData found outside a mockData are skipped. The list is read through
 * getMockDataList once parsing ends.
 */
package com.rallefen.framework.test.mock;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.MockData;
import unnamed.StringUtils;

/** 
 * <pre>
 * 功能简述:
 * 模拟数据解析类
 * 功能详细描述:<br>
 * 该Xml模拟数据定义方法如下：
 * <xml version="1.0" version = "utf-8">
 * <mockAll>
 *     <mockData>
 *         <URL><!--KickOffTogether/url--></URL>  
 *         <ParamsStr>type=3</ParamsStr>
 *         <JsonData>
 *             {
                "List":
                 [
                   {
                    "EGroup_ID":"11",
                    "EGroup_Name":"spring outing-2",
                    "EGroup_Address":"jump out",
                    "EGroup_OwnerId":"00000000-0000-0000-0000-000000000000",                   "EGroup_OwnerName":"sampleuser",
                    "EGroup_OwnerPhone":"00000000000",
                    "Response_On":"2013-06-10T19:46:02.477Z",
                    "EGroup_State": "Completed"
                  }
                ]
             }
 *         </JsonData>
 *     </mockData>
 * </mockAll>
 * </pre>
 * 
 * @className com.rallefen.framework.test.mock.MockDataHander
 */
public class MockDataHander extends DefaultHandler{
    /**
     * 模拟数据列表
     */
    private ArrayList<MockData> mockDataList;
    /**
     * Record being filled: replaced at each mockData start and added to the list at its end.
     */
    private MockData currentMockData;
    
    /**
     * The in-flags limit collection to children of a mockData, while elementType records the last
     * child started.
     */
    private boolean inMockData;
    
    private boolean inUrl;
    private boolean inParamsStr;
    private boolean inJsonData;
    
    /**
     * 元素类型 0:其它 1:URL 2：查询参数，3：数据
     */
    private int elementType;
    
    @Override
    public void startDocument() throws SAXException {
        mockDataList = new ArrayList<MockData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("mockData".equals(localName)) {
            this.currentMockData = new MockData();
            inMockData = true;
        }else if ("URL".equals(localName)){
            this.elementType = 1;
            if (this.inMockData){
                inUrl = true;
            }
        }else if ("ParamsStr".equals(localName)){
            this.elementType = 2;
            if (this.inMockData){
                this.inParamsStr = true;
            }
        }else if ("JsonData".equals(localName)){
            this.elementType = 3;
            if (this.inMockData){
                this.inJsonData = true;
            }
        } else{
            this.elementType = 0;
        }
    }
    
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public ArrayList<MockData> getMockDataList() {
        return mockDataList;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("mockData".equals(localName)){
            // The record is added even if some children were missing; fields never seen keep
            // whatever a new MockData starts with.
            mockDataList.add(this.currentMockData);
            this.inMockData = false;
        }else if ("JsonData".equals(localName)){
            this.inJsonData = false;
        }else if ("ParamsStr".equals(localName)){
            this.inParamsStr = false;
        }else if ("URL".equals(localName)){
            this.inUrl = false;
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String data = new String(ch, start, length);
        switch (this.elementType) {
        case 1:
            if (this.inUrl){
                // Newlines are removed and the chunk trimmed before appending, so a URL split over
                // lines is joined without gaps. Chunks left empty once newlines are removed are
                // skipped.
                if (!StringUtils.isEmpty(data) && !StringUtils.isEmpty(data.replaceAll("\n", ""))){
                    this.currentMockData.url+= data.replaceAll("\n", "").trim();
                }
            }else{
                // After a child closes, text such as whitespace before the next tag still arrives
                // under the old type; resetting it here stops that text from being read again.
                this.elementType = 0;
            }
            break;
        case 2:
            if (this.inParamsStr){
                if (!StringUtils.isEmpty(data) && !StringUtils.isEmpty(data.replaceAll("\n", ""))){
                    // Each chunk gets a trailing &, so ParamsStr text type=3 appends type=3& to
                    // paramsStr.
                    this.currentMockData.paramsStr+= data.replaceAll("\n", "").trim() + "&";
                }
            }else{
                this.elementType = 0;
            }
            break;
        case 3:
            if (this.inJsonData){
                if (!StringUtils.isEmpty(data)){
                    // JSON chunks are only trimmed at both ends, without the newline removal used
                    // for URL and ParamsStr.
                    this.currentMockData.jsonData+= data.trim();
                }
            }
            else{
                this.elementType = 0;
            }
            break;
        default:
            this.elementType = 0;
            break;
        }
    }
}
