package com.cyrotia.model.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rtable {

	public static enum DBTYPE {
		rel,nos
	}
	
	private ArrayList<Rtfield> fields;
	private String name;
	private DBTYPE type;


	
	/**
	 * Purpose: provide a rel conds string built from an Rcond object
	 * @param cond
	 * @param dbTable
	 * @param params
	 * @return
	 */
	public static StringBuffer makeRelConds(Rcond cond, Rtable dbTable, Map<Integer,Rparam>params,int startNum) {
	    return makeRelConds(cond, dbTable, params,startNum,null);
	}
	
	
	/**
	 * Purpose: load a sql order statement
	 * @param orders
	 * @param dbTable
	 * @return
	 */
	public static StringBuffer makeRelOrder(List<Rorder> orders,Rtable dbTable) {
	    return makeRelOrder(orders, dbTable,null);
	}

	/**
	 * Purpose: load a sql cond statement
	 * @param cond
	 * @param dbTable
	 * @return
	 */
	public static StringBuffer makeRelConds(Rcond cond, Rtable dbTable, Map<Integer,Rparam>params,int startNum,Map <String,String> tableNames) {
	    // Parameter numbers start at 1, so a zero or negative start is raised to 1.
	    if (startNum<=0) startNum=1;
		StringBuffer buf = new StringBuffer();
		_makeRelConds(cond,dbTable,buf,params,startNum,tableNames);
		return buf;

	}
	
	
	/**
	 * Purpose: load a sql order statement
	 * @param orders
	 * @param dbTable
	 * @return
	 */
	public static StringBuffer makeRelOrder(List<Rorder> orders,Rtable dbTable, Map <String,String> tableNames) {
		// Returns null rather than an empty buffer when there is nothing to order by, so callers
		// must handle null.
		if (orders == null || orders.size() ==0)return null;
		Rorder order;
		Rtfield field;
		StringBuffer result = new StringBuffer();
		
		for (int i =0; i < orders.size();i++) {
			order = orders.get(i);
			field = getField(dbTable, order.getName());
			if (result.length()>0)
				result.append(",");
			// Each entry is the column followed by the direction enum's name, and entries are
			// joined with commas.
			result.append(field.getDbfield()+" "+order.getOrder().name());
			if(tableNames!=null && field.getDbtable()!=null) {
			   // tableNames serves as a set of table names, and its values are always empty
			   // strings.
			   tableNames.put(field.getDbtable(), "");
			}
		}

		return result;
	}
	
	
	/**
	 * Purpose: append the sql condition for the given cond to sb, registering bind parameters in params
	 * and the tables of the used fields in tableNames
	 * @param cond
	 * @param dbTable
	 * @param sb
	 * @param params
	 * @param tableNames
	 */
	private static void _makeRelConds(Rcond cond, Rtable dbTable, StringBuffer sb, Map<Integer, Rparam> params,int num,Map <String,String> tableNames) {
		if (cond == null || cond.getType()== null)return;
		// An and/or with no children writes nothing at all, not even the parentheses.
		if ((cond.getType()== Rcond.OPERATIONS.and || cond.getType()== Rcond.OPERATIONS.or) && (cond.getConds() ==null || cond.getConds().size() ==0))
			return;
		
		int start = sb.length();
		sb.append("(");
		if (cond.getType()== Rcond.OPERATIONS.and || cond.getType()== Rcond.OPERATIONS.or) {
			
			for (int i = 0; i<cond.getConds().size();i++) {
				Rcond subCond = (Rcond) cond.getConds().get(i);
				int mark = sb.length();
				if (mark > start + 1)
					sb.append(" "+cond.getType().name()+" ");
				int before = sb.length();
				// num is passed down unchanged. getNextNum skips past numbers already in params,
				// so later placeholders get higher positions.
				_makeRelConds(subCond, dbTable, sb, params,num,tableNames);
				if (sb.length() == before)
					sb.setLength(mark);
			}
			
		}else {
			Rtfield field = getField(dbTable, cond.getName());
			String dbTableName = field.getDbtable();
			if (dbTableName!=null && tableNames!=null)
				tableNames.put(field.getDbtable(), "");
			if (field.getDbtype() == Rtfield.DBTYPES.stri) {
				  if (cond.getType()== Rcond.OPERATIONS.eq) {	
					  if (cond.getValues().size() == 1){
							sb.append(field.getDbfield()+" = ? ");
							Rparam p = new Rparam();
							p.setType(field.getDbtype());
							p.setOperation(cond.getType());
							p.setValue(cond.getValues().get(0));
							// Each ? gets a parameter at the next free number, in the same order
							// the placeholders appear in the text.
							params.put(getNextNum(num,params.keySet()), p);
					  }else {
						  // Several values become "col in (?,?,?)", with one eq parameter
						  // registered per value.
						  String inList = "";
						   
						  for (int i = 0;i< cond.getValues().size();i++) {
							  if (i>0) {
								  inList = inList + ",";
							  }
							  inList = inList + "?";
							  Rparam p = new Rparam();
							  p.setType(field.getDbtype());
							  p.setOperation(Rcond.OPERATIONS.eq);
							  p.setValue(cond.getValues().get(i));
							  params.put(getNextNum(num,params.keySet()), p);
						  }
						  sb.append(field.getDbfield()+ " in ("+inList+") ");
					  }
				  }else if(cond.getType()== Rcond.OPERATIONS.like){
					  String likes = "";
					  for (int i = 0; i< cond.getValues().size();i++) {
						  if (i>0)
							  likes = likes + " or ";
						  likes = likes + field.getDbfield()+" like ? ";
						  Rparam p = new Rparam();
						  p.setType(field.getDbtype());
						  p.setOperation(Rcond.OPERATIONS.like);
						  p.setValue(cond.getValues().get(i));
						  params.put(getNextNum(num,params.keySet()), p);
					  }
					  sb.append(" ("+likes+") ");
				  }
			}else if(field.getDbtype() == Rtfield.DBTYPES.intg) {
				if (cond.getType()== Rcond.OPERATIONS.eq) {
					int i = 0;
					if (cond.getValues().size() <=1) {
						String val = cond.getValues().get(0);
						// Integer values are written into the statement text instead of being
						// bound. Only text that Integer.parseInt accepts gets through, and
						// anything else throws NumberFormatException.
						val = field.getDbfield() +"="+Integer.parseInt(val)+" ";
						sb.append(val);
					}else {
			
						String valList = "";
						for(;i < cond.getValues().size();i++) {
							 if (i>0) {
								 valList = valList + ",";
							 }
							 valList = valList + Integer.parseInt(cond.getValues().get(i));
						}
						sb.append(field.getDbfield()+" in ("+valList+") ");
					}
				}
			}
		}
		
		if (sb.length() == start + 1) {
			sb.setLength(start);
			return;
		}
		sb.append(")");
	}



	/**
	 * Purpose: get desired Rtfield entity object from a given Rtable object
	 * @param table
	 * @param key
	 * @return
	 */
	public static Rtfield getField(Rtable table, String key) {
		Rtfield result = null;
		if (table == null || key == null || table.getFields() ==null || table.getFields().size() ==0)
			return result;

		for (Rtfield field:table.getFields()) {
			// The first field whose name matches wins. The result is null when none matches, or
			// when the table, key or field list is null or empty.
			if (field.getName().equals(key)){
				result = field;
				break;
			}
		}
		return result;
	}

	
	/**
	 * Purpose: get the next parameter number: the given start number if it is above all used numbers,
	 * otherwise the highest used number plus one
	 * @param given
	 * @param nums
	 * @return
	 */
	private static int getNextNum(int given,Set<Integer>nums) {
		// Examples: with {1,2} used, given 1 returns 3 and given 5 returns 5. With nothing used,
		// given 0 returns 1.
		int lowerLimit = nums.size()>0?Collections.max(nums):0;
		if (given > lowerLimit && given>0) return given; 
		
		if (lowerLimit == 0)
			return 1;
		else
			return lowerLimit +1;
	}
	
	/**
	 * Creates the list on first access, so callers never get null.
	 */
	public ArrayList<Rtfield> getFields() {
		if (fields ==null)fields = new ArrayList<Rtfield>();
		return fields;
	}

	public String getName() {
		return name;
	}

	
	public DBTYPE getType() {
		return type;
	}


	public void setFields(ArrayList<Rtfield> fields) {
		this.fields = fields;
	}

	public void setName(String name) {
		this.name = name;
	}


	public void setType(DBTYPE type) {
		this.type = type;
	}
}
