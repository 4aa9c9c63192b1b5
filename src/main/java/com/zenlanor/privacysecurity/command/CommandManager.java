/*
 * Process-wide singleton. A flow stores its IPwdCommand here before opening the password screens,
 * and those screens read it back through getPwdCommand.
 */
package com.zenlanor.privacysecurity.command;

import com.zenlanor.privacysecurity.password_retreive.PwdCmdImplFromMain;

/**
 * Holds the password command of the flow that opened the new-password screens. With none set,
 * the settings flow is used.
 */
public class CommandManager {

	private static CommandManager mCommandManager;
	private IPwdCommand mPwdCommand;

	public static synchronized CommandManager getInstance() {
		if (mCommandManager == null) {
			mCommandManager = new CommandManager();
		}
		return mCommandManager;
	}

	public void setPwdCommand(IPwdCommand command) {
		mPwdCommand = command;
	}

	public IPwdCommand getPwdCommand() {
		// With none set, each call builds a fresh PwdCmdImplFromMain, which is never stored.
		return mPwdCommand != null ? mPwdCommand : new PwdCmdImplFromMain();
	}
}
