-- Stand-in tables of the attendance file module that the module's SQL reads, with just the columns it uses.
CREATE TABLE IF NOT EXISTS t_wtp_attfilebase (
    fid BIGINT NOT NULL PRIMARY KEY,
    fsourcevid BIGINT DEFAULT 0 NOT NULL,
    fiscurrentversion VARCHAR(1) DEFAULT '0' NOT NULL
);
