-- The tables of database FGM that the app reads.
CREATE TABLE depart (
    url NVARCHAR(400),
    dep NVARCHAR(100)
);

CREATE TABLE branchs (
    b_name NVARCHAR(100)
);

CREATE TABLE fgmOffer (
    product_name NVARCHAR(200),
    url NVARCHAR(400),
    details NVARCHAR(1000),
    branch NVARCHAR(100),
    startdate DATE,
    enddate DATE,
    dep NVARCHAR(100)
);
