// Stand-in for the platform's workflow plug-in: a branch condition asked of a bill.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {

    boolean hasTrueCondition(AgentExecution execution);
}
