/*
 * Sets up process-wide services at startup and keeps a static handle to the running application.
 * Android calls attachBaseContext first, which installs MultiDex. It then calls onCreate, which
 * stores the instance and runs the init helpers in a fixed order: logging and crash capture,
 * analytics, push, image preview and compression, toast styling, then refresh-list defaults.
 * getLogPath picks the crash log directory, and exitApp tears down activities before ending the
 * process.
 */
package io.ixlatia.app

import android.content.Context
import android.graphics.Color
import android.os.Environment
import android.support.multidex.MultiDexApplication
import android.support.multidex.MultiDex

import cn.jpush.android.api.JPushInterface

import com.previewlibrary.ZoomMediaLoader
import com.umeng.commonsdk.UMConfigure
import com.xiniu.librefresh.header.MaterialHeader
import com.xiniu.librefresh.layout.SmartRefreshLayout
import com.xiniu.librefresh.layout.api.DefaultRefreshFooterCreator
import com.xiniu.librefresh.layout.api.DefaultRefreshHeaderCreator
import com.xiniu.librefresh.layout.api.RefreshFooter
import com.xiniu.librefresh.layout.api.RefreshHeader
import com.xiniu.librefresh.layout.api.RefreshLayout
import com.xiniu.librefresh.layout.footer.ClassicsFooter
import com.zxy.tiny.Tiny
import es.dmoral.toasty.Toasty

import io.ixlatia.app.config.AppConfig
import io.ixlatia.app.utils.CrashHandler
import io.ixlatia.app.utils.LogUtils
import io.ixlatia.app.utils.PreviewImageLoader
import io.ixlatia.app.utils.StorageUtils
import io.ixlatia.app.utils.common.ActivityStack

import java.io.File

class DBDApplication : MultiDexApplication() , CrashHandler.Callback {

    private fun initRefreshLayout() {
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(object: DefaultRefreshFooterCreator {
            // Every refresh layout gets a classic footer built on the application context rather
            // than the passed context, with title size 14 and the secondary font colour as accent.
            override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
                val footer = ClassicsFooter(this@DBDApplication)
                footer.setTextSizeTitle(14f)
                footer.setAccentColorId(R.color.colorFontSecondary)
                return footer
            }
        })
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(object: DefaultRefreshHeaderCreator {
            // Headers use the Material spinner tinted with the app accent colour, also built from
            // the application context.
            override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
                val header = MaterialHeader(this@DBDApplication)
                header.setColorSchemeColors(resources.getColor(R.color.colorAccent))
                return header
            }
        })
    }

    /**
     * Log output follows the AppConfig readiness flag, and crash callbacks come back to this class
     * with logs written under getLogPath.
     */
    private fun initLogging() {
        //开启Log日志记录
        LogUtils.setEnabled( AppConfig.instance.isReady )
        //设置crash错误监听
        CrashHandler.getInstance(this).setCallback(this)
        CrashHandler.getInstance(this).setLogPath(getLogPath())
    }

    private fun initTipStyle() {
        //配置自定义提示风格
        Toasty.Config.getInstance()
                .setErrorColor(Color.RED)
                .setInfoColor(Color.BLUE)
                .setSuccessColor(this@DBDApplication.resources.getColor(R.color.colorAccent))
                .setTextColor(Color.WHITE)
                .setTextSize(14)
                .apply()
    }

    private fun initUmeng() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE , null)
    }

    private fun initJPush() {
        // Push debug logging reads the same flag as LogUtils, so both switch together, and it is
        // set before init.
        JPushInterface.setDebugMode(AppConfig.instance.isReady);//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
    }

    fun exitApp(){
        // Activities are finished first, because killing the process ends it before any further
        // finish calls could run.
        ActivityStack.getInstance().finishAllSafely(this)
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onUncaughtException(thread: Thread?, throwable: Throwable?) {
    }

    override fun onCreate() {
        super.onCreate()
        // The instance is stored before the helpers run, so requireInstance returns this object
        // during and after startup.
        setInstance(this)
        initLogging()
        initUmeng()
        initJPush()
        ZoomMediaLoader.getInstance().init(PreviewImageLoader())
        Tiny.getInstance().init(this)
        initTipStyle()
        initRefreshLayout()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base);
    }

    protected fun getLogPath(): String {
        val sb = StringBuffer();
        // With external storage the path is <external root>/<package>/log, otherwise
        // /sdcard/<package>/log. The storage check runs twice here, once per call.
        if (getExternalPackageDir() != null) {
            sb.append(getExternalPackageDir()).append(File.separator);
        } else {
            sb.append(File.separator).append("sdcard").append(File.separator).append(this.packageName).append(File.separator);
        }
        sb.append("log");
        return sb.toString();
    }

    protected fun getExternalPackageDir(): String? {
        // This returns null when StorageUtils reports no external storage, which sends getLogPath
        // to its fallback.
        if (StorageUtils.isExternalStorageAvailable()) {
            return StringBuffer().append(Environment.getExternalStorageDirectory().path).append(File.separator).append(this.packageName).toString()
        }
        return null
    }

    companion object {

        private var instance: DBDApplication? = null

        private fun setInstance(app: DBDApplication?) {
            DBDApplication.instance = app
        }
        private fun getInstance(): DBDApplication? {
            return DBDApplication.instance
        }

        /**
         * This returns the instance stored by onCreate. If none is stored yet, it stores and
         * returns a newly constructed one, so the result is never null.
         */
        fun requireInstance(): DBDApplication {
            if (getInstance() == null) {
                setInstance(DBDApplication())
            }
            return getInstance() as DBDApplication
        }
    }
}
