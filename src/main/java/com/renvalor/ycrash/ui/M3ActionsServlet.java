package com.renvalor.ycrash.ui;

import com.renvalor.ycrash.api.m3.M3ActionsManager;
import com.renvalor.ycrash.entity.m3.M3ActionType;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.List;

import javax.servlet.http.HttpServlet;

/**
 * The actions M3 took for a JVM.
 */
public class M3ActionsServlet extends HttpServlet {

	/**
	 * True when one of the action history files holds an action.
	 */
	public static boolean isProblemsDetected(StoreMan storeMan, List<String> m3ActionsHistoryFilepaths) {
		for (String historyPath : m3ActionsHistoryFilepaths) {
			if (storeMan.doesFileExist(historyPath)) {
				for (String line : storeMan.read(historyPath)) {
					if (line.contains(M3ActionsManager.SEPARATOR + M3ActionType.CAPTURE.getCommand())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
