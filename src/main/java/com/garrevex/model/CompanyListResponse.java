/*
 * Reply carrying a company list plus a force-upgrade flag and target version, both kept as text.
 */
package com.garrevex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CompanyListResponse implements Serializable {
    public CommonResponse status;
    public String forceUpgrade;
    public String forceUpgradeTo;
    public ArrayList<Company> companies;
}
