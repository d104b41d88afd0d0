/*
 * States are registered by name with addState, which also binds each state to this machine so it
 * can switch itself. setState runs exit on the old state and then enter on the new one. Nothing is
 * current until the first setState, and until then every forwarding call does nothing. A state may
 * call setState from enter, update or a gesture, so a chain such as release switching to floating
 * on entry runs within one call.
 */
package com.velteno.liboffers.gui.misc;

import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;

import java.util.HashMap;

/**
 * Named states, one of them current: updates, touches and gestures go to the current state, which
 * may move the machine on to another.
 */
public class StateMachine {

    /**
     * A state of the machine; it does nothing unless it overrides a method.
     */
    public abstract static class State {
        /**
         * Set by addState; calling setState on a state that was never added throws
         * NullPointerException.
         */
        private StateMachine machine;

        protected void setState(String name) {
            machine.setState(name);
        }

        protected void enter() {}

        protected void exit() {}

        protected void update(double elapsed, double appElapsed) {}

        protected void gestureRecognized(GestureRecognizer recognizer) {}

        protected void touchesBegan(MotionEvent event, View view) {}

        protected void touchesMoved(MotionEvent event, View view) {}

        protected void touchesEnded(MotionEvent event, View view) {}

        protected void touchesCancelled(MotionEvent event, View view) {}
    }

    private final HashMap<String, State> states = new HashMap<String, State>();
    private State currentState;

    public void addState(State state, String name) {
        state.machine = this;
        // Adding a name twice replaces the earlier state, which still points at this machine.
        states.put(name, state);
    }

    /**
     * An unknown name throws before the current state is touched, so the machine stays as it was;
     * setting the current name again exits and re-enters that state.
     */
    public void setState(String name) {
        State next = states.get(name);
        if (next == null) {
            throw new IllegalArgumentException("No state " + name);
        }
        if (currentState != null) {
            currentState.exit();
        }
        // currentState is assigned before enter, so a setState made inside enter exits this state
        // first and the state it switched to stays current.
        currentState = next;
        next.enter();
    }

    public void updateState(double elapsed, double appElapsed) {
        if (currentState != null) {
            currentState.update(elapsed, appElapsed);
        }
    }

    public void gestureRecognized(GestureRecognizer recognizer) {
        if (currentState != null) {
            currentState.gestureRecognized(recognizer);
        }
    }

    public void touchesBegan(MotionEvent event, View view) {
        if (currentState != null) {
            currentState.touchesBegan(event, view);
        }
    }

    public void touchesMoved(MotionEvent event, View view) {
        if (currentState != null) {
            currentState.touchesMoved(event, view);
        }
    }

    public void touchesEnded(MotionEvent event, View view) {
        if (currentState != null) {
            currentState.touchesEnded(event, view);
        }
    }

    public void touchesCancelled(MotionEvent event, View view) {
        if (currentState != null) {
            currentState.touchesCancelled(event, view);
        }
    }

    /**
     * Exits the current state without entering another and drops every state, so addState and
     * setState are needed again before use.
     */
    public void shutdown() {
        if (currentState != null) {
            currentState.exit();
            currentState = null;
        }
        states.clear();
    }
}
