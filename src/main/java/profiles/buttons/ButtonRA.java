/*
 * Abstract base for the main activity's buttons. It keeps the state every button shares (id,
 * status, frame, status messages, image id and event code) and declares the status, alarm and
 * postpone-dialog methods each subclass must supply.
 */
package profiles.buttons;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.fenlarel.routeassistant2.MainActivity;

import style.RasStyle;

public abstract class ButtonRA {

	/**
	 * Shared by all buttons. It starts high so that the first label's value replaces it, and each
	 * later, smaller value lowers it.
	 */
	public static double minTextSize = 9999;
	
	protected boolean isActive;
	private FrameLayout frame;
	protected String msgStatusOff, msgStatusOn,idImage;
	/**
	 * Must be set before setEventCode is called, because that method saves through it.
	 */
	public MainActivity main;
		
	public AlertDialog posponeDialog =null;
	
	protected int id, status=0;
	private int color=-1;
	protected String eventCode="";
	
	public void setColor(int clr){
		color=clr;
	}
	
	public FrameLayout getFrame(){
		return frame;
	}
	
	public void setFrame(FrameLayout frm){
		frame=frm;
	}
	
	public abstract void startAlarmMovi();
	
	public abstract void setStatusOn();
	
	public abstract void setStatusOff(String res);
	
	public abstract boolean isModalAndIsActive();

	public abstract void changeStatusButton(boolean b);
	
	public void setStatus(int s){
		status=s;
	}
	
	public int getStatus(){
		return status;
	}
	
	public int getId(){
		return id;
	}

	public abstract void createPostponeDialog();
	
	public abstract void dismissPostponeDialog();
	
	public abstract String getEventCode();
	
	public abstract boolean isActive();
	
	/**
	 * Every change of event code at once saves the whole system status through the activity's
	 * buffer.
	 */
	public void setEventCode(String s){
		eventCode=s;
		main.bufferStatus.saveSystemStatus();
	}
	
	/**
	 * Parses the style's text color string on each call; a string that cannot be parsed makes
	 * parseColor throw.
	 */
	protected int textButtonColor(){
		return Color.parseColor(RasStyle.getInstance().getTextButtonColor());
	}
	
	public abstract void inactiveStateForCancel(boolean isCond);
}
