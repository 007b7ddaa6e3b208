/*
 * Stand-in for the Unity engine's player view; no engine runs here. A FrameLayout that the activity
 * shows; UnitySendMessage prints each message and keeps it in messages, which a test can read and
 * clear. The lifecycle and input calls do nothing but answer.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** Every message sent to Unity, as "gameObject.method(text)". */
	public static final List<String> messages = new ArrayList<>();

	public UnityPlayer(Context context) {
		super(context);
	}

	/**
	 * Only records the message; in Unity it calls the method on the named GameObject.
	 */
	public static void UnitySendMessage(String gameObject, String method, String text) {
		String message = gameObject + "." + method + "(" + text + ")";
		System.out.println("Unity <- " + message);
		messages.add(message);
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	/** Unity takes every key and touch event it is given. */
	public boolean injectEvent(InputEvent event) {
		return true;
	}
}
