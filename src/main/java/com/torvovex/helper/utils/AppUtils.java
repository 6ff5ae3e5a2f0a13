/*
 * Static helpers for app-level chores: reading a manifest channel value and the version name,
 * checking and requesting the draw-over-other-apps permission on each API level, and starting
 * other apps or URLs. The overlay checks branch on SDK level: Settings.canDrawOverlays from M, a
 * reflective AppOpsManager query from JELLY_BEAN_MR2, and a fixed answer below that. The two
 * request methods share one failure path: a user message plus the float_open_fail preference set
 * to true, which other code can read later. The class keeps no state of its own, so every result
 * is read from the platform at call time.
 */
package com.torvovex.helper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.miaoquanmao.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * APP 管理使用工具类
 */
public class AppUtils	
{
	public static final  String UPDATE_JUMP_URL          = "http://www.jumper.example/api.php/update/urljump";
	/**
	 * SEARCH_URL and both PROMO_* constants are built by appending paths to OPEN_API_URL, so
	 * changing this base moves all three endpoints.
	 */
	public static final  String OPEN_API_URL             = "http://open.backend.example/api.php";
	public static final  String SEARCH_URL               = OPEN_API_URL + "/index/index/search";
    public static final  String PROMO_CATS_URL           = OPEN_API_URL + "/index/Promo/cats";
    public static final  String PROMO_INDEX_URL          = OPEN_API_URL + "/index/Promo/index";

	public static final  String AI_MSG_URL               = "http://ai.backend.example/api.php/ai/msg";

	 public static final  String MOBILE_API_URL           = "http://m.shopapp.example/api.php";

	 public static final  String API_URL                  = "http://api.shopapp.example/api.php";


	/**
	 * App-ops code passed to checkOpAllowed by both overlay checks on the JELLY_BEAN_MR2 to pre-M
	 * range.
	 */
	public static final int OP_SYSTEM_ALERT_WINDOW    = 24;

	/**
	 * Reads the STAT_CHANNEL meta-data entry from this app's manifest; any failure, such as a
	 * missing meta-data bundle, is printed and the default is returned.
	 */
	public static String getStatChannel(Context context)
	{
		ApplicationInfo appInfo;
		// Default kept only when the lookup throws; a meta-data bundle that lacks the key makes
		// Bundle.getString return null, so the result can be null.
		String          channel = "yq001";
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("STAT_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}

    /**
     * Same branches as canDrawOverlay except below JELLY_BEAN_MR2, where this one assumes the
     * permission is held and returns true, while canDrawOverlay returns false.
     */
    @SuppressLint("NewApi")
    public static boolean hasOverlayPermission(Context context) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    return Settings.canDrawOverlays(context);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    return checkOpAllowed(context, OP_SYSTEM_ALERT_WINDOW);
	    }
	    return true;
    }
	/**
	 * Stricter variant of hasOverlayPermission: on platforms with no way to check, it reports
	 * false.
	 */
	@SuppressLint("NewApi")
	public static boolean canDrawOverlay(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return Settings.canDrawOverlays(context);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			return checkOpAllowed(context, OP_SYSTEM_ALERT_WINDOW);
		}
		return false;
	}

    /**
     * Asks AppOpsManager whether an operation is allowed for this app, returning true only for
     * MODE_ALLOWED; any other mode or any exception gives false.
     */
    @SuppressLint("NewApi")
    public static boolean checkOpAllowed(Context context, int op) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
	    boolean result = false;
	    try {
		    // checkOp(int, int, String) is looked up by reflection, so if the method is missing or
		    // has another signature, the exception is caught and the result stays false.
		    Method checkOpMethod = AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
		    // Same query as the next line, run once just for logging, so the system service is
		    // called twice per check.
		    LogUtils.d("checkop 1 " + (((Integer) checkOpMethod.invoke(appOpsManager, new Object[]{Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue() == AppOpsManager.MODE_ALLOWED));
		    // Outside a binder call, Binder.getCallingUid returns this process's own uid, so the
		    // check is for this app.
		    result = ((Integer) checkOpMethod.invoke(appOpsManager, new Object[]{Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue() == AppOpsManager.MODE_ALLOWED;
	    } catch (Exception e) {
		    LogUtils.d("checkop e " + e);
	    }
	    return result;
    }

    /**
     * Opens the system screen where the user grants the overlay permission and returns whether it
     * could be opened; true does not mean the permission was granted.
     */
    public static boolean openOverlaySettings(View view)
    {
		boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        try {
		        // The package: URI makes the settings screen open on this app's own entry.
		        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + view.getContext().getPackageName()));
		        view.getContext().startActivity(intent);
	        } catch (Throwable e) {
		        TipUtil.show(view, R.string.open_setting_failed_diy);
				PrefsUtils.put("float_open_fail", true);
				result = false;
	        }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On this API range, opening the screen is delegated to OverlayPermissionUtils, and
            // its boolean decides the result.
            if(!OverlayPermissionUtils.openPermissionSettings(view.getContext()))
            {
                TipUtil.show(view, R.string.open_setting_failed_diy);
				PrefsUtils.put("float_open_fail", true);
				result = false;
            }
		} else {
            // Below JELLY_BEAN_MR2 there is no screen to open, so the user is told to grant the
            // permission by hand and false is returned.
            TipUtil.show(view, "请到系统设置应用中允许开启悬浮窗权限！");
			PrefsUtils.put("float_open_fail", true);
			result = false;
        }
        return result;
    }
    /**
     * Like openOverlaySettings but launched with startActivityForResult, so the Activity gets
     * requestCode back in onActivityResult when the user leaves the screen; messages use a Toast
     * on the application context.
     */
    public static boolean openOverlaySettingsForResult(View view, Activity activity, int requestCode)
    {
		boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        try {
		        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
		        activity.startActivityForResult(intent, requestCode);
	        } catch (Throwable e) {
		        Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.open_setting_failed_diy), Toast.LENGTH_SHORT).show();
				PrefsUtils.put("float_open_fail", true);
				result = false;
	        }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // This branch is the only one that reads view, so view may be null only on M and above
            // or below JELLY_BEAN_MR2.
            if(!OverlayPermissionUtils.openPermissionSettingsForResult(view.getContext(), activity, requestCode))
            {
	            Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.open_setting_failed_diy), Toast.LENGTH_SHORT).show();
				PrefsUtils.put("float_open_fail", true);
				result = false;
            }else{
				LogUtils.d("float utils normal 1");
		    }
		} else {
            Toast.makeText(activity.getApplicationContext(), "请到系统设置应用中允许开启悬浮窗权限！", Toast.LENGTH_SHORT).show();
			PrefsUtils.put("float_open_fail", true);
			result = false;
        }
        return result;
    }

    /**
     * Returns the versionName from this app's own PackageInfo, falling back to "1" only if the
     * package lookup fails.
     */
    public static String getVersionName(Context context)
    {
        String versionName = "1";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Finds the launcher activity of packageName by listing every launcher entry on the device;
     * returns null when the package has none.
     */
    private static Intent getLauncherIntent(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> packages = packageManager.queryIntentActivities(intent, 1);
        String className = null;
        for (int i = 0; i < packages.size(); i++) {

            ResolveInfo resolveInfo = packages.get(i);
            // The first launcher activity that belongs to the package wins, so for a package with
            // several launcher entries the choice follows the query's order.
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                className = resolveInfo.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // The intent keeps its NEW_TASK and RESET_TASK_IF_NEEDED flags, so the app is brought
        // forward in its own task.
        intent.setComponent(new ComponentName(packageName, className));
        return intent;

    }

    /**
     * Returns context itself for this app's own package; otherwise builds a context for the other
     * package, or null if that fails, for example when it is not installed.
     */
    private static Context getContextForPackage(Context context, String packageName) {
        if (context.getPackageName().equals(packageName))
        {
            return context;
        } else {
            Context pluginContext = null;
            try {
                // CONTEXT_INCLUDE_CODE loads the other package's code along with its resources;
                // the exception is only printed, leaving the result null.
                pluginContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pluginContext;
        }
    }

    /**
     * Starts another app's launcher activity from a context built for that package; false when
     * either the context or the launcher intent is missing, or when the start throws.
     */
    public static boolean launchPackage(Context context, String packageName)
    {
        boolean launch = true;
        Context pluginContext = getContextForPackage(context, packageName);
        Intent intent = getLauncherIntent(context, packageName);
        if (pluginContext != null && intent != null)
        {
            try{
                pluginContext.startActivity(intent);
            } catch(Throwable e){
                launch = false;
            }
        } else{
            launch = false;
        }
        return launch;
    }

	/**
	 * Parses url as an intent URI and sends it to one fixed package and activity; returns true
	 * only when startActivity returned without throwing.
	 */
	public static boolean openTaobaoUrl(Context context, String url){
		boolean result = false;
		try {
			if(!TextUtils.isEmpty(url)) {
				// A null or empty url skips the launch and returns false without throwing; a
				// malformed URI throws URISyntaxException, which is caught below.
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// If that package is not installed, startActivity throws
				// ActivityNotFoundException, which is caught, so the caller gets false and can
				// fall back.
				intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
				// NEW_TASK lets a non-Activity context, such as the application context, start the
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				result = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 打开链接：手机淘宝能打开时在淘宝中打开，否则交给系统浏览器
	 */
	public static void openUrl(Context context, String url) {
		// The generic ACTION_VIEW intent is tried only after the pinned component fails; its
		// errors, such as no app handling the URI, are only printed.
		if (!openTaobaoUrl(context, url)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the package's default launch intent; any exception from the lookup or the start makes
	 * it return false.
	 */
	public static boolean launchApp(Context context, String packageName)
	{
		boolean launched = false;
		final PackageManager packageManager = context.getPackageManager();
		try {
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
			launched = true;
		} catch (Exception e) {
			launched = false;
		}
		return launched;
	}
}
