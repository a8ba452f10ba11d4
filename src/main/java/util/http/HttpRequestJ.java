/*
 * A request whose parameter text is built from its attached JsonParser, which can be replaced
 * after construction.
 */
package util.http;

import util.base.JsonParser;

/**
 * 自用的设计方案类，实现方式是将参数以JSON模式组织
 * 
 */
public class HttpRequestJ extends HttpRequest {

    private JsonParser jsonParser;

    public HttpRequestJ(JsonParser jsonParser) {
        this.jsonParser = jsonParser;
    }

    public JsonParser getJsonParser() {
        return jsonParser;
    }

    public void setJsonParser(JsonParser jsonParser) {
        this.jsonParser = jsonParser;
    }

    @Override
    protected String getParamsText() throws HttpClientException {
        // With no parser the parameters are an empty string; otherwise the parser's toObject
        // result is turned into text with toString.
        return jsonParser == null ? "" : jsonParser.toObject().toString();
    }
}
