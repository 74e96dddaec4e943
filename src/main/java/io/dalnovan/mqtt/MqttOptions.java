/*
 * Holds device connection settings in plain fields. The Java builder fills them through setters,
 * and the whole object is handed to native bootstrap. Enum choices arrive as ints, and device
 * versions build up in insertion order.
 */
package io.dalnovan.mqtt;

import java.util.ArrayList;

/**
 *
 * C++ JAVA 数据互通的桥梁
 *
 */
public class MqttOptions {

    //Priority
    public static enum Priority {

        HIGH(0),

        MEDIUM(1),

        LOW(2);

        /**
         * Each constant's stored value equals its ordinal (HIGH 0, MEDIUM 1, LOW 2), so the
         * ordinal the builder sends matches these numbers.
         */
        private int priority = 1;

        Priority(int prio) {
            priority = prio;
        }
    }

    public static enum AuthMode {

         SSL_TLS(0),

         DEVICE_KEY(1);

        /**
         * As with Priority, the stored values match the ordinals (SSL_TLS 0, DEVICE_KEY 1).
         */
        private int authMode = 1;

         AuthMode(int mode) {
            authMode=mode;
        }
    }

    public static class DevVer {
        public String software;
        public String hardware;
        public int devNum;

        public DevVer(String software, String hardware, int devNum) {
            this.software = software;
            this.hardware = hardware;
            this.devNum = devNum;
        }
    }

    private String devSn;
    private String productCode;
    private int productVer;
    private String ver;
    /**
     * When the setters are not called, priority stays 1 (MEDIUM by ordinal) and authMode stays 1
     * (DEVICE_KEY).
     */
    private int priority = 1;//优先级
    private int authMode = 1;//验证模式
    /**
     * The list starts empty and only grows through addDevVer.
     */
    private ArrayList<DevVer> devVer = new ArrayList<>();//设备版本

     /**
      * authLevel stays 0 unless setAuthLevelLow sets it to 2.
      */
     int authLevel=0;
     private OnMqttCallBack onMqttCallBack;//回调接口

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public void setProductVer(int productVer) {
        this.productVer = productVer;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void addDevVer(DevVer devVer) {
        this.devVer.add(devVer);
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    public void setOnMqttCallBack(OnMqttCallBack onMqttCallBack) {
        this.onMqttCallBack = onMqttCallBack;
    }
}
