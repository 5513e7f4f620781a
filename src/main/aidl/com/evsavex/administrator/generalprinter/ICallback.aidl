package com.evsavex.administrator.generalprinter;

interface ICallback {
    void onPrintResult(int msgType, int code, String msg);
    void onPrintException(int errorCode, String errorMsg);
    void onCmdResult(int taskNo, int resultCode, String resultMsg, int paramCode, String paramMsg, in byte[] paramData);
}
