package com.quicksdk.apiadapter.niguangshouyou;

import android.app.Application;

/**
 * 子渠道Application实现类
 */
public class ChannelApplication extends Application {

}
