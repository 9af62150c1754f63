// Stand-in for the platform's workflow execution handed to a condition plug-in; the workflow host implements it.
package kd.bos.workflow.api;

import java.util.Map;

public interface AgentExecution {

    Map<String, Object> getCurrentWFPluginParams();

    String getEntityNumber();

    String getBusinessKey();
}
