package app.constants;

/**
 * 打印机状态码
 */
public interface StateCode {
    //空闲
    int STATE_IDLE = 0;
    //准备完毕
    int STATE_READY = 1;
    //打印机忙
    int STATE_BUSY = 2;
    //打印机错误
    int STATE_ERROR = 3;
    //打印完成
    int STATE_DONE = 4;
}
