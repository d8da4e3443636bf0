/*
 * Launches the game on the first startApp call: it creates the GameState, shows it on the display
 * and runs it on a new low-priority thread, then creates input and resources and stores the
 * MIDlet-Version property in KeyConfig. Later startApp calls, after a pause, only call showNotify.
 * pauseApp calls hideNotify, and destroyApp releases all sounds before notifying destruction.
 */
package com.renrolia.tunel3d.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameResources;
import unnamed.GameState;
import unnamed.InputState;
import unnamed.KeyConfig;
import unnamed.SoundPlayer;

public class Tunnel3DMidlet extends MIDlet{
	public static MIDlet ms_vMIDlet = null;
	public static GameState ms_vMain = null;
	public static Display ms_vDisplay = null;
	public static Thread ms_vThread = null;
	public static Thread ms_vHiperthread = null;
	public static InputState ms_vInput = null;
	public static GameResources ms_vResMan = null;
	public static boolean ms_bStarted = false;

	// Executa sons manualmente.
	public static boolean playMusicMyself = false;
	
	// Executa o loop de jogo.
	public static boolean executeThreadRun = true;
	
	public void startApp(){
		// ms_bStarted stays true after the first start, so resuming never builds a second game
		// state or thread.
		if(!ms_bStarted){
			ms_vMIDlet = this;
			ms_vMain = new GameState();
        	ms_vDisplay = Display.getDisplay(ms_vMIDlet);
        	ms_vDisplay.setCurrent(ms_vMain);
        	ms_vThread = new Thread(ms_vMain);
        	ms_vThread.start();
        	ms_vThread.setPriority(Thread.MIN_PRIORITY);
        	ms_vInput = new InputState();
        	InputState.initPointer();
        	ms_vResMan = new GameResources();
        	KeyConfig.midletVersion = ms_vMIDlet.getAppProperty("MIDlet-Version");
        
        	ms_bStarted = true;
		}else{
			ms_vMain.showNotify();
		}
	}
	
	public void pauseApp(){
		ms_vMain.hideNotify();
	}
	
	public void destroyApp(boolean bUnconditional){
		SoundPlayer.releaseAll();
		exit();
	}
	
	public void exit(){
		System.gc();
		notifyDestroyed();
	}
}
