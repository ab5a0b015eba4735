// Stand-in for the billing SDK's listener interface: the members GameActivity implements.
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void paySuccess(Map<String, String> params);
	void payFailed(Map<String, String> params, int errorInt);
	void payCancel(Map<String, String> params);
}
