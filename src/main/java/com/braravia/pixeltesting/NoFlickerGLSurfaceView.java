/*
 * Switches the Cocos2d-x GL surface to continuous rendering while the view is resumed, and to
 * rendering only on request while it is paused.
 */
package com.braravia.pixeltesting;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class NoFlickerGLSurfaceView extends Cocos2dxGLSurfaceView {
    public NoFlickerGLSurfaceView(Context pContext) {
        super(pContext);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        setRenderMode(Cocos2dxGLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	
    	setRenderMode(Cocos2dxGLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
}
