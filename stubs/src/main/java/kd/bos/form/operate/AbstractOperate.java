// Stand-in for the platform's form operation: the option it runs with.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class AbstractOperate {

    private final OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }
}
