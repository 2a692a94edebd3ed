/* Stand-in for the Xiaomi push SDK (not served by any registry): the result of a push command such as "register". */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
	private String command;
	private ArrayList<String> commandArguments;
	private long resultCode;

	/** For "register" the first argument is the registration id; resultCode 0 is success. */
	public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
		this.command = command;
		this.commandArguments = commandArguments == null ? null : new ArrayList<String>(commandArguments);
		this.resultCode = resultCode;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}
}
