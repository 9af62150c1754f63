-- Tables that the module's SQL reads and writes, with just the columns it uses.
CREATE TABLE IF NOT EXISTS t_wtabm_vaapply (
    fid BIGINT NOT NULL PRIMARY KEY,
    fattfileid BIGINT DEFAULT 0 NOT NULL,
    fbillstatus VARCHAR(1) DEFAULT 'A' NOT NULL,
    fattfilebaseid BIGINT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS t_wtabm_vaapplyentry (
    fid BIGINT NOT NULL,
    fvacationtypeid BIGINT DEFAULT 0 NOT NULL,
    fstartdate TIMESTAMP,
    fenddate TIMESTAMP,
    fvatimeday DECIMAL(23, 10) DEFAULT 0 NOT NULL,
    fspecialvatype VARCHAR(10),
    fstorageto TIMESTAMP
);
