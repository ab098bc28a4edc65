/*
 * afinal table mapping, stored in sxit_statistical, with only an id column.
 */
package com.torbelor.mobileclient6995.statistical.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 统计记录，afinal保存在表sxit_statistical
 */
@Table(name = "sxit_statistical")
public class StatisticalEntity {

	@Id(column = "id")
	private int id;
}
