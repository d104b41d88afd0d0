package com.velteno.liboffers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implements an offers session.
 *
 *  This class implements the OfferSession interface and delegates functionality to the
 *  private session class.
 *
 */

public class OfferSessionImpl implements OfferSession {

    /**
     * Android context.
     */
    private Context context = null;

    /**
     * "Hidden" session.
     */
    private OfferPrivateSession privateSession = null;

    /**
     * Constructs the session.
     * @param listener to notify of results.
     * @param theme theme name from the offers dashboard.
     * @param android_store_type the store type
     * @param context Android context.
     * @throws IllegalArgumentException
     */
    OfferSessionImpl( OfferSessionListener listener, String theme, OfferSession.StoreType android_store_type, Context context ) throws IllegalArgumentException {

        // Runs before the null checks, so a null store type throws NullPointerException here
        // rather than IllegalArgumentException.
        OffersLog.publicAPI("Offers","initialiseSession [listener " + listener + "][theme " + theme + "][app "+DeviceUtils.getApplicationName(context)+"][store "+android_store_type.toString()+"]");

        // Save the context for creating the private session.
        this.context = context;

        // Check we have a listener.
        if( listener == null )
            throw new IllegalArgumentException( "Offers Error: invalid listener specified" );

        // Check we have a theme name (offers campaign name).
        if( theme == null )
            throw new IllegalArgumentException( "Offers Error: invalid theme specified" );
        // An empty theme is rejected separately from a null one so the error message tells them
        // apart.
        if( theme.isEmpty() )
            throw new IllegalArgumentException( "Offers Error: empty theme specified" );

        // get the private implementation class to do the real work.
        try {
            // Any failure during init is logged and swallowed, so the constructor still returns a
            // session whose annotations have been closed down.
            getSession().init( listener, theme, android_store_type );

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );

            // Close down the session after a failed init.
            getSession().annotationsClosedown();
        }
    }

    /**
     * Cleanly shutdown the session.
     *
     * @note you can't use the object after this point
     */
    @Override
    public void closeSession() {

        OffersLog.publicAPI("Offers","closeSession");

        // The finally block always runs the annotation shutdown and clears both references, even
        // if closeSession throws.
        try {
            // close and cleanup the session.
            getSession().closeSession();

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );

        } finally {
            // regardless of any throwable above, the annotations should be
            // shutdown and library references freed.
            getSession().annotationsClosedown();
            context = null;
            // With privateSession cleared and context null, a later call to getSession throws
            // IllegalStateException, so the object cannot be reused.
            privateSession = null;
        }
    }

    /**
     * Shows the UI over the given activity until deactivateUI() is called.
     *
     * @param parentActivity the activity to use as the windows parent.
     * @param offersCorner the corner to place the A2A button in.
     * @param offersFrameInterval the interaction between the A2A display frames.
     * @throws IllegalArgumentException
     */
    @Override
    public void activateUIOverActivity( Activity parentActivity, OffersCorner offersCorner, OfferSession.OffersFrameInterval offersFrameInterval )
            throws IllegalArgumentException {

        OffersLog.publicAPI("Offers","activateUIOverActviity [" + parentActivity + "]["+ offersCorner + "][" + offersFrameInterval + "]");

        // The null check happens before the active check, so a null activity throws even when the
        // UI is already up.
        if( parentActivity == null ) {
            throw new IllegalArgumentException("Offers Error: invalid activity specified");
        }

        // Don't repeat if the UI is already active.
        if( getSession().isUIActive() == true ) {
            OffersLog.publicAPI("Offers", "Offer UI already active");
            return;
        }

        try {
            // Activate the UI.
            getSession().activateUIOverActivity( parentActivity, offersCorner, offersFrameInterval );

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );
        }
    }

    /**
     * Deactivates the UI that previously started using one of the activateUI calls.
     */
    @Override
    public void deactivateUI() {
        OffersLog.publicAPI("Offers","deactivateUI");

        // Returns early without touching the session when no UI is showing, so calling
        // deactivateUI twice is harmless.
        if( getSession().isUIActive() != true ) {
            OffersLog.publicAPI("Offers", "Offer UI is not active");
            return;
        }

        try {
            // Close the UI.
            getSession().deactivateUI(false);

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );
        }
    }

    // The following lifecycle functions let an Android Activity
    // pass on save, restore and pause calls to the offers session object:
    //
    // onSaveInstanceState()
    // onResume()
    // onPause()
    // onConfigurationChanged()
    // onRestoreInstanceState()

    /**
     * Called by Android.
     * Saves the session state into the bundle.
     * @param savedInstanceState Supported state bundle.
     */
    @Override
    public void onSaveInstanceState( Activity parentActivity, Bundle savedInstanceState ) {

        OffersLog.publicAPI("Offers","onSaveInstanceState");

        // Lifecycle calls are forwarded inside try blocks so that an error in the session is
        // logged and never reaches the Activity.
        try {
            // let the private session class handle the state data.
            getSession().onSaveInstanceState( parentActivity, savedInstanceState );

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );
        }
    }

    /**
     * Called if onSaveInstanceState is called.
     * Use this to restore back to state.
     * @param savedInstanceState Supported state bundle.
     */
    @Override
    public void onRestoreInstanceState( Activity parentActivity, Bundle savedInstanceState ) {

        OffersLog.publicAPI("Offers","onRestoreInstanceState");

        try {
            // let the private class handle the state data.
            getSession().onRestoreInstanceState( parentActivity, savedInstanceState );

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );
        }
    }

    /**
     * Called by Android.
     * Can occur when the screen is rotated.
     * @param newConfig Android configuration object.
     */
    @Override
    public void onConfigurationChanged( Activity parentActivity, Configuration newConfig ) {

        OffersLog.publicAPI("Offers","onConfigurationChanged");

        try {
            // let the private class handle the state data.
            getSession().onConfigurationChanged( parentActivity, newConfig );

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );
        }
    }

    /**
     * Alias to the parent Activity::onPause.
     */
    @Override
    public void onPause() {

        OffersLog.publicAPI("Offers","onPause");

        try {
            // let the private class handle the state data.
            getSession().onPause();

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );
        }
    }

    /**
     * Alias for the parent Activity::onResume.
     */
    @Override
    public void onResume() {

        OffersLog.publicAPI("Offers","onResume");

        try {
            // let the private class handle the state data.
            getSession().onResume();

        } catch ( Throwable e ) {
            OffersLog.e("Offers", "Error: " + e );
        }
    }

    //^--- Private Implementation Code

    /**
     * Gets the session representation.
     * @return the current private session.
     */
    private OfferPrivateSession getSession() {
        // lazily create the private session.
        if( privateSession == null )
            privateSession = createOfferPrivateSession();

        // The first call creates the session and later calls reuse it; closeSession clears the
        // field, so it must not be called again after that.
        return privateSession;
    }

    /**
     * Create a new session
     */
    private OfferPrivateSession createOfferPrivateSession() {

        Class<?> annotatedClass = null;
        Method refMethod = null;
        OfferPrivateSession session = null;

        // ----
        // The private automagically annotated classes aren't directly referenced,
        // so must use reflection to interact with them.
        try {
            // Needs the context saved by the constructor; after closeSession it is null and
            // creation fails here.
            if( context == null ) {
                throw new IllegalStateException("Offers Error: No static context set yet");
            }

            // The class is looked up by name at run time, so renaming or moving the generated
            // class only fails when this code runs.
            String annotatedClassName = "com.velteno.liboffers.session.OfferPrivateSession_";

            annotatedClass = Class.forName( annotatedClassName );

            Class<?> paramTypes[] = {Context.class};

            refMethod = annotatedClass.getMethod( "getInstance_", paramTypes );
            Object params[] = {context};
            // A null target is used because getInstance_ is static.
            session = (OfferPrivateSession) refMethod.invoke( null, params );

        }
        catch ( ClassNotFoundException e )
        {
            // Each reflection failure is rethrown as IllegalStateException with the cause kept, so
            // callers see one exception type.
            throw new IllegalStateException("Offers Error: Unable to get the private session class", e );
        }
        catch( NoSuchMethodException e )
        {
            throw new IllegalStateException("Offers Error: Unable to get the getInstance() method", e );
        }
        catch( InvocationTargetException e )
        {
            throw new IllegalStateException("Offers Error: Unable to call method", e );
        }
        catch ( IllegalAccessException e )
        {
            throw new IllegalStateException("Offers Error: Unable to call method", e );
        }

        return session;
    }
}
