/*
 * Reads a boolean key from a property-list asset. It returns false when the asset can't be opened
 * or parsed, or when the key is absent.
 */
package com.braravia.pixeltesting;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;

public class Util {
	
	// Reads the isFlexionBuild flag from the CCAppInfo.plist asset.

	public static boolean isFlexionBuild( Context context ) {
		boolean flexionBuild = false;
		NSObject rootDict;

		try ( InputStream plist = context.getAssets().open("CCAppInfo.plist") ) {

			rootDict = PropertyListParser.parse(plist);
			
		} catch ( Exception e ) {
			e.printStackTrace();
			return flexionBuild;
		}

		// This line is outside the try block. A root that isn't a dictionary, or a value that
		// isn't a number, throws ClassCastException to the caller.
		NSNumber isFlexion = (NSNumber) ((NSDictionary) rootDict).objectForKey("isFlexionBuild");
		if( isFlexion != null )
			flexionBuild = isFlexion.boolValue( );
		
		return flexionBuild;
	}
}
