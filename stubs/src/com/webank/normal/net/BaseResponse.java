// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: a server answer's code and message.
package com.webank.normal.net;

public class BaseResponse {
    public String code;
    public String msg;
}
