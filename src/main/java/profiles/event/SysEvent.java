/*
 * Base for system-generated events, sharing start and end stamps, the date pattern and the owning
 * SystemEvent, plus a random event-code generator.
 */
package profiles.event;

import com.fenlarel.routeassistant2.MainActivity;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class SysEvent extends EventCommon {

	protected int idEvent;
	protected SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss ZZZZ");
	protected Date eventDateInit;
	protected Date eventDateFinal;
	protected MainActivity main;
	protected SystemEvent system;
	protected SecureRandom random = new SecureRandom();

	/**
	 * Takes 130 random bits written in base 32 and keeps the first 8 characters, redrawing by
	 * recursion until the prefix passes.
	 */
	public String createEventCode()
	{
		String eC = new BigInteger(130, random).toString(32).substring(0, 8);
		String get2First = eC.substring(0, 2);
		
		// codes starting with "nv" or "nl" are regenerated
		if(get2First.toLowerCase().contains("nv") || get2First.toLowerCase().contains("nl"))
		{
			return createEventCode();
		}
		return eC;
	}
	
	public void printAlert(String str) {
	}
}
