/*
 * Base class for the event handler stored in MqttOptions. Connection and lifecycle events have
 * default bodies that print to standard output, so overriding them is optional. Subclasses must
 * supply string replies for run-data requests and control commands, and must handle the physical
 * model.
 */
package io.dalnovan.mqtt;

/**
 *
 * 事件的回调接口
 */
public abstract class OnMqttCallBack {

    /**
     * 已连接
     */
    protected void onConnected(String msg) {
        System.out.println("chom.OnMqttCallBack-->onConnected:"+msg);
    }

    /**
     * 失去链接
     */
    protected void onConnectionLost(String msg) {
        System.out.println("chom-->onConnectionLost:"+msg);
    }

    /**
     * 解绑
     */
    protected void onUnBindEvent() {System.out.println("chom-->onUnBindEvent");
    }

    /**
     * 强制断网
     */
    protected void onForceOffLineEvent() {System.out.println("chom-->onForceOffLineEvent");
    }

    /**
     * 运行数据请求
     */
    protected abstract String onRunDataEventRequest(long MessageId, String msg);

    /**
     * 下达命令
     */
    protected abstract String onControlDataEvent(long MessageId, String msg);

    /**
     * 物模型
     */
    protected abstract void onPhysicalModel(String model);
}
