/*
 * Loads the native library "ciotmqtt" when the class is first used, and gathers settings through a
 * nested builder that fills one MqttOptions object. build() passes that object to a private
 * constructor, which calls native constructor() and then bootstrap(opt). The other public methods
 * are native entry points for topics, sending data and debug output, and their work is done inside
 * the library.
 */
package io.dalnovan.mqtt;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import io.dalnovan.mqtt.download.Dowloader;
import io.dalnovan.mqtt.download.FileUtils;

import java.io.File;

/**
 *
 * Iot云平台 MQTT-SDK
 *
 */
public class IotMqttSdk {

    static {
        // The static block runs once, when the class is initialized, so the library is loaded
        // before any native method of this class can be called. A missing library makes loading
        // throw UnsatisfiedLinkError.
        System.loadLibrary("ciotmqtt");
    }

    //使用Builder模式构造实例化对象
    public static class Builder {
        /**
         * Each setter changes this one options object and returns the builder, so calls can be
         * chained in any order; a later call to the same setter overwrites the earlier value.
         */
        private final MqttOptions opt;
        String sopath = null;

        public Builder() {
            opt = new MqttOptions();
        }

        public Builder setAuthLevelLow(String productCode, String devSn) {
            // Level 2 is stored together with the product code and serial, and all three are
            // replaced on each call.
            opt.setAuthLevel(2);
            opt.setProductCode(productCode);
            opt.setDevSn(devSn);
            return this;
        }

        public Builder setProductVer(int productVer) {
            opt.setProductVer(productVer);
            return this;
        }

        public Builder setVer(String ver) {
            opt.setVer(ver);
            return this;
        }

        public Builder setPriority(MqttOptions.Priority priority) {
            // The enum is stored by ordinal(), so reordering the constants changes the int the
            // native side receives.
            opt.setPriority(priority.ordinal());
            return this;
        }

        public Builder setAuthMode(MqttOptions.AuthMode authMode) {
            opt.setAuthMode(authMode.ordinal());
            return this;
        }

        public Builder addDevVer(MqttOptions.DevVer devVer) {
            // Entries are appended, so repeated calls add up and duplicates are kept.
            opt.addDevVer(devVer);
            return this;
        }

        public Builder setOnMqttCallBack(OnMqttCallBack onMqttCallBack) {
            opt.setOnMqttCallBack(onMqttCallBack);
            return this;
        }

        @Deprecated
        private Builder download(final Context context){
                String destDir=context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
                sopath=new Dowloader().getLibName(destDir);

                Log.e("chom","sopath----->"+sopath);
                File file=new File(sopath);
                // If the resolved file exists, it is copied into the app-private "libs" directory
                // and loaded from that copy.
                if (file.exists()){
                        File dir=context.getDir("libs",Context.MODE_PRIVATE);
                        String target= dir.getAbsolutePath()+File.separator+file.getName();
                        //复制库文件到私有目录后加载
                        FileUtils.copyFile(file.toString(),target);
                        System.load(target);
                }
                // Toast must be shown on the UI thread, so it is posted through a Handler bound to
                // the main Looper whatever thread runs this method.
                Handler handler=new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                        @Override
                        public void run() {
                                Toast.makeText(context, "下载完成"+sopath, Toast.LENGTH_SHORT).show();
                        }
                });
                if (sopath!=null) {
                    System.load(sopath);
                }

                return this;
        }

        /**
         * Each call builds a new instance from the same options object this builder holds.
         */
        public IotMqttSdk build() {
                return new IotMqttSdk(opt);
        }
    }


    //普通构造器私有化
    private IotMqttSdk(MqttOptions opt) {
        // constructor() runs before bootstrap(opt), so native setup comes before the options are
        // read.
        constructor();
        bootstrap(opt);
    }

    private native void constructor();

    private native void bootstrap(MqttOptions opt);

    public native void print();

    public native String getUpwardTopic();

    public native String getDowwardTopic();

    /**
     * 控制
     */
    public native long testControlData();

    /**
     * 主动上报数据
     */
    public native long testRunDataRequest();

    /**
     * 采集
     *
     */
    public native long sendRunData(String s);

    /**
     * 声明目标设备
     */
    public native long testTargetDevice(String msg);

    /**
     * 日志
     */
    public native void jniDebug();
}
