package app.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import app.prefs.AppPreferences;

public class LocaleManager {
	
	private Locale currentLocale;
	
    private static final class TransitionHelper {

        /**
         * Disables pending transition animations.
         */
        static void disablePendingTransition(final Activity activity) {
            activity.overridePendingTransition(0, 0);
        }
    }

	
	  public void applyLocale(Context ctx) {
		    currentLocale = LocaleManager.loadLocale(ctx);
		    LocaleManager.updateConfiguration(ctx, currentLocale);
		  }


	  /**
	     * Restarts the {@link Activity} without transition animations, with the {@link Intent}
	     * retrieved via {@link Activity#getIntent()}.
	     * <p>
	     * Runs only if the current locale equals the saved locale.
	     *
	     * @param context The activity to restart.
	     */
	    public void refreshActivity(final Activity context) {
	        // The activity restarts only when the saved locale still matches the one last applied
	        // by applyLocale. applyLocale must have run first, or currentLocale is null.
	        if (currentLocale.equals(LocaleManager.loadLocale(context))) {
	            final Intent intent = context.getIntent();
	            context.finish();

	            // Called after both finish and startActivity, so neither the exit nor the enter
	            // transition animates.
	            TransitionHelper.disablePendingTransition(context);

	            context.startActivity(intent);

	            TransitionHelper.disablePendingTransition(context);
	        }
	    }
	  
	  /**
	   * Loads the saved language and applies it to the configuration.
	   *
	   * @param ctx Activity to update.
	   */
	  public void applyLocale(Activity ctx) {
	    currentLocale = LocaleManager.loadLocale(ctx);
	    LocaleManager.updateConfiguration(ctx, currentLocale);
	  }
	 

	    @SuppressWarnings("deprecation")
	    private static void updateConfiguration(Context ctx, Locale locale) {
	        Configuration config = ctx.getResources().getConfiguration();
	        
	        // The configuration is left untouched when the locale already matches, so no needless
	        // resource update happens.
	        if (!config.locale.equals(locale)) {
	            config.locale = locale;
	           

	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                config.setLayoutDirection(locale);
	            }

	           
	            ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
	        }
	    }

	  /**
	   * Falls back to English when no language code has been saved.
	   */
	  private static Locale loadLocale(Context ctx) {
	    String languageCode = AppPreferences.getInstance().getLanguageCode(ctx);
	    if (languageCode == null) {
	      return new Locale("en");
	    }

	    return new Locale(languageCode);
	  }
	  
	  
}
