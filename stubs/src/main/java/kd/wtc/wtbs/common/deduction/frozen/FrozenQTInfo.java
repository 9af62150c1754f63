// Stand-in for the platform's record of the amount one entry drew from one quota type's pool.
package kd.wtc.wtbs.common.deduction.frozen;

import java.math.BigDecimal;

public class FrozenQTInfo {

    private Long qtTypeId;
    private BigDecimal applyFromPool;

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public BigDecimal getApplyFromPool() {
        return applyFromPool;
    }

    public void setApplyFromPool(BigDecimal applyFromPool) {
        this.applyFromPool = applyFromPool;
    }
}
