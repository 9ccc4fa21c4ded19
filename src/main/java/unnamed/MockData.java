package unnamed;

/**
 * One mockData entry read by MockDataHander: the URL, the query parameters and the JSON answer.
 */
public class MockData {
    public String url = "";
    public String paramsStr = "";
    public String jsonData = "";
}
