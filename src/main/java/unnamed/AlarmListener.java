/*
 * Callback interface that receives the list of loaded alarm data models.
 */
package unnamed;

import com.rallefen.pmh.model.datamodel.AlarmDataModel;

import java.util.List;

/**
 * 获取到Alarm信息的Listener接口
 */
public interface AlarmListener {

	public void onAlarmsLoaded(List<AlarmDataModel> alarms);
}
