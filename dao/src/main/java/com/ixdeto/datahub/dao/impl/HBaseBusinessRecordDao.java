/*
 * Stores and queries BusinessRecord objects in HBase, one table per appId, with system fields in
 * family c and business-struct properties in family b. init opens the shared Connection and
 * AggregationClient and fills the tableNames cache, so it must run before any other call. Writes
 * go through create or batchUpdate, then put, which finds or creates the table and turns each
 * record into a Put through convertVO2Put. getById and find read rows back through handleResult;
 * find turns a CriteriaNode tree into HBase filters and pages by rescanning from a moving start
 * row. count asks the aggregation coprocessor for a row count under the same filters.
 */
package com.ixdeto.datahub.dao.impl;

import com.alibaba.dubbo.common.utils.ConcurrentHashSet;
import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.ixdeto.common.utils.BeanUtil;
import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.enums.CriteriaOperatorEnum;
import com.ixdeto.datahub.common.enums.DataTypeEnum;
import com.ixdeto.datahub.common.vo.AggregationResult;
import com.ixdeto.datahub.common.vo.BusinessProperty;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.BusinessStruct;
import com.ixdeto.datahub.dao.BusinessRecordDao;
import com.ixdeto.datahub.dao.exception.DatahubQueryException;
import com.ixdeto.datahub.dao.support.AggregationSupport;
import com.ixdeto.datahub.dao.support.QuerySupport;
import com.ixdeto.kit.id.UniqueIdGenerator;
import com.ixdeto.kit.prop.PropConstants;
import com.ixdeto.kit.prop.annotation.DynamicPropValue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.TableNotFoundException;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.client.coprocessor.AggregationClient;
import org.apache.hadoop.hbase.client.coprocessor.LongColumnInterpreter;
import org.apache.hadoop.hbase.filter.CompareFilter.CompareOp;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.FilterList.Operator;
import org.apache.hadoop.hbase.filter.PageFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * hbase记录c_data
 * <p>[table name]
 * <p><tt>prefix: datahub-</tt>
 * <p><tt>name: {appId}[-{env}]</tt>
 * <p><tt>comments: prod环境不会在表名上加env，其他环境都会</tt>
 * <p>[column familys]
 * <p><tt>c</tt> -> common field family，记录业务数据的系统字段及业务结构名称
 * <p><tt>b</tt> -> business field family，记录业务结构内的自定义属性值，不加businessStructName前缀
 *
 */
@Deprecated
public class HBaseBusinessRecordDao implements BusinessRecordDao {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Qualifier in family c holding the whole BusinessStruct as JSON; handleResult rebuilds the
	 * struct from it, so the property list comes from this column while the property values come
	 * from family b.
	 */
	public static final String BIZ_STRUCT = "s";
	/**
	 * Qualifier in family c holding only the struct name, so setQueryConditions can filter by
	 * bizName with a single equality filter.
	 */
	public static final String BIZ_STRUCT_NAME = "sn";
	public static final String TABLE_NAME_PREFIX = "datahub-";
	public static final String COMMON_COLUMN_FAMILY = "c";
	public static final String BIZ_COLUMN_FAMILY = "b";
	public static final String COLUMN_ROW_KEY = "rowKey";
	
	@DynamicPropValue("hbase.zookeeper.quorum")
	private String zookeeperQuorum;
	@DynamicPropValue("hbase.zookeeper.property.clientPort")
	private String zookeeperPropertyClientPort;
	/**
	 * Upper bound on rows per page; getActualPageSize never returns more than this.
	 */
	@DynamicPropValue("hbase.maxPageSize")
	private long maxPageSize;

	private Connection connection;
	private AggregationClient aggregationClient;
	/**
	 * Cache of known table names, read without a lock and written under its own monitor in
	 * tableExistsOrCreate.
	 */
	private ConcurrentHashSet<String> tableNames = new ConcurrentHashSet<String>();
	
	/**
	 * Caps the requested size: null yields maxPageSize, otherwise the smaller value; with
	 * maxPageSize 100, a request of 500 yields 100 and a request of 20 yields 20.
	 */
	public long getActualPageSize(Long pageSize) {
		if (pageSize == null) return maxPageSize;
		else return Math.min(pageSize, maxPageSize);
	}
	
	@PostConstruct
	private void init() throws IOException {
        // Starts from HBase's default configuration; only non-blank injected values override the
        // quorum and the client port.
        Configuration config = HBaseConfiguration.create();
        if (StringUtils.isNotBlank(zookeeperQuorum)) {
        	config.set("hbase.zookeeper.quorum", zookeeperQuorum);
        }
        if (StringUtils.isNotBlank(zookeeperPropertyClientPort)) {
        	config.set("hbase.zookeeper.property.clientPort", zookeeperPropertyClientPort);
        }

        // 启动协处理器
    	Configuration conf = HBaseConfiguration.create(config);
    	// The aggregation client gets its own configuration built from config and is used only by
    	// count.
    	aggregationClient = new AggregationClient(conf);
        connection = ConnectionFactory.createConnection(config);
        try (Admin admin = connection.getAdmin()) {
            // Loads every existing table name once at startup.
            TableName[] names = admin.listTableNames();
            for (TableName name : names) {
            	tableNames.add(name.getNameAsString());
            }
        }
	}

	private String getTableName(String appId) {
		if (StringUtils.isBlank(appId)) {
			log.error("appId is blank");
			return null;
		}
		// Example: appId " Shop " gives datahub-shop in prod and datahub-shop-test when env is
		// test; lower-casing and trimming make appIds that differ only in case or surrounding
		// spaces share one table.
		String tn = TABLE_NAME_PREFIX + appId.toLowerCase().trim();
		String env = PropConstants.getEnv(System.getProperties());
		if (!env.equals("prod")) {
			tn += "-" + env;
		}
		log.info("HBase table name: {}", tn);
		return tn;
	}
	
	/**
	 * Checks only the name cache. That cache is filled in init and by tableExistsOrCreate, so
	 * tables created elsewhere after startup are seen by reads only once this instance writes.
	 */
	private boolean tableExists(String tbName) {
		if (StringUtils.isBlank(tbName)) return false;
		return tableNames.contains(tbName);
	}
	
	/**
	 * Returns true when the table is cached, found on the server or created here; a blank name
	 * yields false, which makes put skip the record. The second contains check inside the lock
	 * keeps two threads from both creating the same table.
	 */
	private boolean tableExistsOrCreate(String tbName) {
		if (StringUtils.isBlank(tbName)) return false;
		if (!tableNames.contains(tbName)) {
			synchronized (tableNames) {
				if (!tableNames.contains(tbName)) {
					try (Admin admin = connection.getAdmin()) {
						// A table made by another process since init is added to the cache instead
						// of being created.
						if (admin.tableExists(TableName.valueOf(tbName))) {
							tableNames.add(tbName);
							return true;
						}
						TableName tableName = TableName.valueOf(tbName);
						HTableDescriptor desc = new HTableDescriptor(tableName);
						desc.addFamily(new HColumnDescriptor(COMMON_COLUMN_FAMILY.getBytes()));
						desc.addFamily(new HColumnDescriptor(BIZ_COLUMN_FAMILY.getBytes()));
				        // Coprocessor
				        String coprocessorClass = "org.apache.hadoop.hbase.coprocessor.AggregateImplementation";
				        if (!desc.hasCoprocessor(coprocessorClass)) {
				            desc.addCoprocessor(coprocessorClass);
				        }
						admin.createTable(desc);
						tableNames.add(tbName);
					} catch (IOException e) {
						log.error("tableExistsOrCreate创建表失败, tableName: {}", tbName, e);
						return true;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Builds one Put from the record's own declared fields, not inherited ones. A blank id is
	 * replaced with a generated one on the record itself, so the caller sees the new id after the
	 * write.
	 */
	private Put convertVO2Put(BusinessRecord vo) {
		if (vo == null) return null;
		
		if (StringUtils.isBlank(vo.getId())) {
			// 生成新的rowKey
			vo.setId(UniqueIdGenerator.generateId().toString());
		}

		// The row key is the id encoded by the DataTypeEnum entry for String; setStartRowKey and
		// setQueryConditions depend on keys being the id's text.
		Put put = new Put(DataTypeEnum.getEnumByType(vo.getId().getClass()).object2Bytes(vo.getId()));
		
		for (Field field : vo.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			String name = field.getName();
			Object value = null;
			try {
				value = field.get(vo);
			} catch (IllegalAccessException e) {
				log.error("获取Field值失败, fieldName: {}", name, e);
				continue;
			}
			
			// Null fields write no cell, so an update leaves the stored value of such a column
			// unchanged.
			if (value == null) continue;
			if (field.getType().equals(BusinessStruct.class)) {
				// 插入业务结构
				BusinessStruct struct = (BusinessStruct) value;
				// The name is required because c:sn is what bizName queries match; a blank one
				// aborts the whole write with NoSuchFieldError.
				if (StringUtils.isBlank(struct.getName())) {
					throw new NoSuchFieldError("business struct name is blank");
				}
				put.addColumn(COMMON_COLUMN_FAMILY.getBytes(), BIZ_STRUCT_NAME.getBytes(), struct.getName().getBytes());
				put.addColumn(COMMON_COLUMN_FAMILY.getBytes(), BIZ_STRUCT.getBytes(), JSON.toJSONString(value).getBytes());
				
				String cf = BIZ_COLUMN_FAMILY;
				
				// 插入用户自定义属性
				if (CollectionUtils.isNotEmpty(struct.getProperties())) {
					// Each property with a non-null value goes to family b under its bare name,
					// encoded by its own data type; a property named price becomes column b:price.
					for (BusinessProperty property : struct.getProperties()) {
						if (property.getValue() != null) {
							put.addColumn(cf.getBytes(), property.getName().getBytes(), property.getDataType().object2Bytes(property.getValue()));						
						}
					}				
				}
				
			} else {
				
				String cf = COMMON_COLUMN_FAMILY;
				
				// Any other field is stored as c plus the field name, encoded by the DataTypeEnum
				// entry for the field's declared type; criteria keys with a $ prefix address these
				// columns.
				put.addColumn(cf.getBytes(), name.getBytes(), DataTypeEnum.getEnumByType(field.getType()).object2Bytes(value));
			
			}
		}
		return put;
	}
	
	/**
	 * Reverses convertVO2Put: a missing row gives null, otherwise a new record whose plain fields
	 * come from family c and whose struct is rebuilt from c:s and family b.
	 */
	private BusinessRecord handleResult(Result result) {
		if (result == null || result.isEmpty()) return null;
		
		BusinessRecord record = new BusinessRecord();
		for (Field field : record.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			String name = field.getName();
			if (field.getType().equals(BusinessStruct.class)) {
				
				// 解析业务结构
				
				byte[] structBytes = result.getValue(COMMON_COLUMN_FAMILY.getBytes(), BIZ_STRUCT.getBytes());
				String structJsonString = structBytes == null ? null : new String(structBytes);
				if (!StringUtils.isBlank(structJsonString)) {
					
					String cf = BIZ_COLUMN_FAMILY;
				
					// HBase returns the family map sorted with a byte comparator, so get with a
					// freshly built byte array finds the column by content.
					Map<byte[], byte[]> familyMap = result.getFamilyMap(cf.getBytes());
					
					BusinessStruct struct = JSON.parseObject(structJsonString, BusinessStruct.class);
					
					if (CollectionUtils.isNotEmpty(struct.getProperties())) {
						for (BusinessProperty property : struct.getProperties()) {
							// The value held in the JSON is replaced by the column value; a
							// property whose value was null was never written to family b, so its
							// lookup here finds no bytes.
							property.setValue(property.getDataType().bytes2Object(
									familyMap.get(property.getName().getBytes())));
						}
					}
					
					try {
						field.set(record, struct);
					} catch (IllegalAccessException e) {
						log.error("设置业务结构值失败, fieldName: {}, fieldValue: {}", name, struct, e);
					}
				}
				
			} else {
				
				String cf = COMMON_COLUMN_FAMILY;
			
				byte[] bytes = result.getValue(cf.getBytes(), name.getBytes());
				// Missing or empty cells leave the field at its default value.
				if (bytes != null && bytes.length > 0) {
					try {
						field.set(record, DataTypeEnum.getEnumByType(field.getType()).bytes2Object(bytes));
					} catch (IllegalAccessException e) {
						log.error("设置通用字段值失败, fieldName: {}, fieldValue: {}", 
								name, bytes, e);
					}
				}
			
			}
		}
		return record;
	}
	
	/**
	 * Converts every result in scan order and closes the scanner even when a conversion throws, so
	 * the scanner cannot be reused afterwards.
	 */
	private List<BusinessRecord> handleScanner(ResultScanner resultScanner) {
		if (resultScanner == null) return null;
		
		List<BusinessRecord> list = new LinkedList<BusinessRecord>();
		try {
			Iterator<Result> iterator = resultScanner.iterator();
			while (iterator.hasNext()) {
				Result result = iterator.next();
				if (result == null) continue;
				list.add(handleResult(result));
			}
		} finally {
			resultScanner.close();
		}
		return list;
	}
	
	/**
	 * Each record resolves its own table from its appId, so one batch may write to several tables;
	 * an IO failure on one record is logged and the loop goes on with the next.
	 */
	private void put(List<BusinessRecord> records) {
		for (BusinessRecord record : records) {
			
			String tableName = this.getTableName(record.getAppId());
			if (!tableExistsOrCreate(tableName)) continue;
			
			try (Table table = connection.getTable(TableName.valueOf(tableName))) {
				if (record != null) table.put(this.convertVO2Put(record));
			} catch (IOException e) {
				log.error("操作记录失败, id: {}, appId: {}", 
						record.getId(), record.getAppId(), e);
			}
		}
	}
	
	/**
	 * Maps comparison operators to HBase's; AND, OR, IN and any other operator yield null, since
	 * setFilterList builds the logical and IN cases itself.
	 */
	private CompareOp getCompareOp(CriteriaOperatorEnum operator) {
		CompareOp rt = null;
		switch (operator) {
			case EQ: rt = CompareOp.EQUAL;break;
			case NE: rt = CompareOp.NOT_EQUAL;break;

			case LT: rt = CompareOp.LESS;break;
			case GT: rt = CompareOp.GREATER;break;
			case LE: rt = CompareOp.LESS_OR_EQUAL;break;
			case GE: rt = CompareOp.GREATER_OR_EQUAL;break;
			
			default: break;
		}
		return rt;
	}
	
	public HBaseBusinessRecordDao() {
		super();
	}
	
	/**
	 * init reads the two ZooKeeper values; getActualPageSize reads maxPageSize.
	 */
	public HBaseBusinessRecordDao(String zookeeperQuorum, String zookeeperPropertyClientPort, long maxPageSize) {
		this.zookeeperQuorum = zookeeperQuorum;
		this.zookeeperPropertyClientPort = zookeeperPropertyClientPort;
		this.maxPageSize = maxPageSize;
	}

	@Override
	public List<String> getBusinessNameList(String appId) {
		return null;
	}
	
	@Override
	public void create(BusinessRecord record) {
		// Clearing the id makes convertVO2Put generate a new row key, so each create writes under
		// a freshly generated id.
		if (record == null) return;
		
		record.setId(null);
		record.setCreateTime(new Date());
		record.setUpdateTime(new Date());

		this.put(Collections.singletonList(record));
	}

	@Override
	public long update(BusinessRecord record) {
		// Lists.newArrayList gives a mutable list, which batchUpdate needs because it removes
		// entries.
		return batchUpdate(Lists.newArrayList(record));
	}
	
	@Override
	public long batchUpdate(List<BusinessRecord> records) {
		if (CollectionUtils.isEmpty(records)) return 0;

		// Records without an id are removed from the caller's list through the iterator, so the
		// list must support remove; the rest get a new update time while a null createTime writes
		// no cell and keeps the stored one.
		Iterator<BusinessRecord> iterator = records.iterator();
		while (iterator.hasNext()) {
			BusinessRecord record = iterator.next();
			// An empty-string id passes this check; convertVO2Put then treats it as blank and
			// assigns a new id, so such a record is written as a new row.
			if (record.getId() == null) {
				iterator.remove();
				continue;
			}
			record.setUpdateTime(new Date());
		}
		
		this.put(records);
		return 0;
	}
	
	@Override
	public BusinessRecord getById(String appId, String bizName, String id) {

		String tableName = this.getTableName(appId);
		// Unlike find, an unknown table yields null rather than an exception; IO failures also
		// yield null.
		if (!tableExists(tableName)) return null;
		
		try (Table table = connection.getTable(TableName.valueOf(tableName))){
			// The key is encoded the same way convertVO2Put builds row keys.
			Get get = new Get(DataTypeEnum.getEnumByType(id.getClass()).object2Bytes(id));
			return this.handleResult(table.get(get));
		} catch (IOException e) {
			log.error("根据rowKey查询记录失败, appId: {}, id: {}", appId, id, e);
			return null;
		}		
	}

	@Override
	public List<AggregationResult> aggregate(String appId, String bizName, AggregationSupport aggregationSupport) {
		return null;
	}
	
	/**
	 * Adds each child's filter to the same list, so that list's own operator joins the siblings.
	 */
	private void setFilterList(FilterList filterList, List<CriteriaNode> children) {
		if (CollectionUtils.isEmpty(children)) return;
		for (CriteriaNode criteria : children) {
			setFilterList(filterList, criteria);
		}
	}

	private void setFilterList(FilterList filterList, CriteriaNode criteria) {
		
		// AND and OR become nested MUST_PASS_ALL and MUST_PASS_ONE lists; a nested list that ends
		// up empty is dropped rather than added as an empty filter.
		switch (criteria.getOp()) {		
			case AND: 
				FilterList andList = new FilterList(Operator.MUST_PASS_ALL);
				setFilterList(andList, criteria.getChildren());
				if (CollectionUtils.isNotEmpty(andList.getFilters())) {
					filterList.addFilter(andList);
				}
				break;
			case OR: 
				FilterList orList = new FilterList(Operator.MUST_PASS_ONE);
				setFilterList(orList, criteria.getChildren());
				if (CollectionUtils.isNotEmpty(orList.getFilters())) {
					filterList.addFilter(orList);
				}
				break;
			// IN becomes an OR of equality filters, one per element; key $status with values [1,
			// 2] gives c:status equal to 1 OR c:status equal to 2. Rows lacking the column never
			// match, and an empty collection adds no filter.
			case IN:
				FilterList inList = new FilterList(Operator.MUST_PASS_ONE);
				Object condition = criteria.getValue();
				if (!(condition instanceof Iterable)) 
					throw new RuntimeException("[DATAHUB] 语法错误：对于表达式\'" + condition + "\' 不能用操作符 \'in\'!");
				
				@SuppressWarnings("unchecked")
				Iterable<Object> iterable = (Iterable<Object>) condition;
				Iterator<Object> iter = iterable.iterator();
				while (iter.hasNext()) {
					Object value = iter.next();
					SingleColumnValueFilter inFilter = new SingleColumnValueFilter(
									getFilterColumnFamily(criteria).getBytes(), 
									getFilterColumnKey(criteria.getKey()).getBytes(), 
									CompareOp.EQUAL, 
									getFilterCondBytes(value));
					inFilter.setFilterIfMissing(true);
					inList.addFilter(inFilter);
				}
				if (CollectionUtils.isNotEmpty(inList.getFilters())) {
					filterList.addFilter(inList);
				}
				break;
			default: 
				// SingleColumnValueFilter compares raw bytes, so ordering operators follow the
				// byte encoding of the stored value, and the condition must be encoded the way the
				// column was written.
				SingleColumnValueFilter filter = new SingleColumnValueFilter(
								getFilterColumnFamily(criteria).getBytes(), 
								getFilterColumnKey(criteria.getKey()).getBytes(), 
								getCompareOp(criteria.getOp()), 
								getFilterCondBytes(criteria.getValue()));
				// A row without the column does not match, except for NE.
				filter.setFilterIfMissing(criteria.getOp() != CriteriaOperatorEnum.NE);
				filterList.addFilter(filter);
		}
	}
	
	/**
	 * Keys starting with $ address system columns in family c; all others address struct
	 * properties in family b.
	 */
	private boolean isCommonColumnKey(String key) {
		return key.startsWith("$");
	}
	
	private String getFilterColumnFamily(CriteriaNode criteria) {
		if (isCommonColumnKey(criteria.getKey())) {
			return COMMON_COLUMN_FAMILY;
		} else {
			return BIZ_COLUMN_FAMILY;
		}
	}
	
	/**
	 * The encoding follows the value's runtime class, not the column's stored type; a null value,
	 * or a class DataTypeEnum has no entry for, yields null.
	 */
	private byte[] getFilterCondBytes(Object value) {
		if (value == null) return null;
		DataTypeEnum dataTypeEnum = DataTypeEnum.getEnumByType(value.getClass());
		if (dataTypeEnum == null) return null;
		return dataTypeEnum.object2Bytes(value);
	}
	
	/**
	 * Example: $createTime becomes createTime, while price stays price.
	 */
	private String getFilterColumnKey(String key) {
		if (isCommonColumnKey(key)) {
			return key.substring(1);
		} else {
			return key;
		}
	}
	
	/**
	 * The start row found by setStartRowKey is set on the QuerySupport built here, and getData
	 * then scans with that object.
	 */
	private ResultScanner getPageData(String tableName, String appId, String bizName, QuerySupport querySupport) {
		querySupport = BeanUtil.buildFrom(querySupport, QuerySupport.class);
		setStartRowKey(tableName, appId, bizName, querySupport);
		return getData(tableName, appId, bizName, querySupport);
	}
	
	/**
	 * Walks to the requested page by scanning pageNum-1 times. Each scan returns up to pageSize+1
	 * rows, and its last row becomes the inclusive start row of the next scan. The walk stops
	 * early when a scan returns nothing or the start row stops moving. Row keys are the text of
	 * the generated numeric ids, so they are read back as that number.
	 */
	public void setStartRowKey(String tableName, String appId, String bizName, QuerySupport querySupport) {
		Long pageNum = querySupport.getPage();
		if (pageNum == null || pageNum <= 1) {
			return;
		}
		
		// 逐页扫描，以上一页最后一行作为下一页的起始rowKey
		Result next = null;
    	// Example with page 3 and page size 10: each scan returns up to 11 rows; the first scan's
    	// 11th row is the first row of page 2, and the second scan, starting there, ends on the
    	// first row of page 3.
    	for(int i=1; i < pageNum; i++) {
    		// Reset on each pass so an empty scan is recognised and ends the walk.
    		next = null;
    		ResultScanner scanner = getData(tableName, appId, bizName, querySupport);
    		Iterator<Result> iterator = scanner.iterator();
        	while(iterator.hasNext()) {
        		next = iterator.next();
        	}
        	scanner.close();
        	if (next == null) {
        		break;
        	}
    		// A start row that does not move means the scan returned only its own start row, so
    		// there is no further page to walk to.
    		if (querySupport.getStartRowKey() != null && Long.parseLong(Bytes.toString(next.getRow())) == querySupport.getStartRowKey()) {
    			break;
    		} else {
    			querySupport.setStartRowKey(Long.parseLong(Bytes.toString(next.getRow())));
    		}
    	}
	}
	
	private void setQueryConditions(Scan scan, String bizName, QuerySupport querySupport) {
		// The start row is the id's text, as convertVO2Put writes row keys.
		if (querySupport.getStartRowKey() != null) {
			scan.setStartRow(DataTypeEnum.STRING.object2Bytes(querySupport.getStartRowKey()));
		}
		
		// Every top-level condition must pass: the bizName match, the criteria tree and the page
		// limit.
		FilterList filterList = new FilterList(Operator.MUST_PASS_ALL);
		if (StringUtils.isNotBlank(bizName)) {
			filterList.addFilter(new SingleColumnValueFilter(
					COMMON_COLUMN_FAMILY.getBytes(), BIZ_STRUCT_NAME.getBytes(), 
					CompareOp.EQUAL, bizName.getBytes()));
		}
		if (querySupport != null) {
			this.setFilterList(filterList, querySupport.getCriteriaNode());
		}
		
		if (querySupport.getPageSize() != null) {
			// One row more than the page is requested; find uses that extra row to set nextId and
			// hasNextPage, and setStartRowKey uses it as the next page's start row.
			filterList.addFilter(new PageFilter(querySupport.getPageSize()+1));
		}
		
		scan.setFilter(filterList);
	}
	
	/**
	 * Returns an open scanner that the caller must close; handleScanner and setStartRowKey each do
	 * so.
	 */
	private ResultScanner getData(String tableName, String appId, String bizName, QuerySupport querySupport) {
		Scan scan = new Scan();
		
		this.setQueryConditions(scan, bizName, querySupport);
		
		Boolean reversed = querySupport.getReversed();
		// Only an explicit true reverses the scan; null or false scans in ascending key order.
		if (reversed != null && reversed) {
			scan.setReversed(true);
		}
		
		try (Table table = connection.getTable(TableName.valueOf(tableName))){
			return table.getScanner(scan);
		} catch (IOException e) {
			log.error("条件查询记录失败, appId: {}, query: {}", appId, JSON.toJSONString(querySupport), e);
			// A missing table is reported by name; every other IO failure carries its cause.
			if (e instanceof TableNotFoundException) {
				throw new DatahubQueryException(querySupport, "不存在表 " + "\"" + e.getLocalizedMessage() + "\"");
			}
			throw new DatahubQueryException(querySupport, e);
		}
	}
	
	@Override
	public Long count(String appId, String bizName, final QuerySupport querySupport) {

		String tableName = this.getTableName(appId);
		if (!tableExists(tableName)) return null;
		
		Scan scan = new Scan();
		
		// Counted without the page size, so no page filter caps the count.
		QuerySupport countSupport = BeanUtil.buildFrom(querySupport, QuerySupport.class);
		countSupport.setPageSize(null);
		this.setQueryConditions(scan, bizName, countSupport);
		
		// The count runs only when hasCount is true; otherwise, or when the coprocessor call
		// fails, the result is null.
		if (querySupport.getHasCount() != null && querySupport.getHasCount()) {
			try {
				// Relies on the aggregation endpoint that tableExistsOrCreate attaches when it
				// creates the table.
				return aggregationClient.rowCount(TableName.valueOf(tableName), new LongColumnInterpreter(), scan);
			} catch (Throwable e) {
				log.error("条件查询记录数量失败, appId: {}, query: {}", appId, JSON.toJSONString(querySupport), e);
			}
		}
		
		return null;
	}

	@Override
	public QueryResult<BusinessRecord> find(final String appId, String bizName, final QuerySupport querySupport) {

		String tableName = this.getTableName(appId);
		// Unlike getById, an unknown table is an error here.
		if (!tableExists(tableName)) throw new DatahubQueryException(querySupport, "不存在表 " + "\"" + tableName + "\"");
		
		// page and pageSize are written back onto the caller's QuerySupport, so the caller sees
		// the default page and the capped size.
		if(querySupport.getPage() == null){
			querySupport.setPage(1L);
		}
		
		long actualPageSize = this.getActualPageSize(querySupport.getPageSize());
		querySupport.setPageSize(actualPageSize);
		
		List<BusinessRecord> totalRecords = new LinkedList<BusinessRecord>();
		List<BusinessRecord> list;
		String nextId = null;
    	ResultScanner scanner = this.getPageData(tableName, appId, bizName, querySupport);
    	try {
			list = this.handleScanner(scanner);
		} catch (Throwable e) {
			log.error("条件查询记录失败, appId: {}, query: {}", appId, JSON.toJSONString(querySupport), e);
			throw new DatahubQueryException(querySupport, e);
		}
		
		// The first actualPageSize rows form the page; any row after them is the look-ahead row
		// from the page filter, whose id becomes nextId. With size 10 and 11 rows returned, rows 1
		// to 10 are kept and row 11's id is nextId.
		for (BusinessRecord item : list) {
			if (totalRecords.size() < actualPageSize) {
				totalRecords.add(item);
			} else {
				nextId = item.getId();
			}
		}
		
    	QueryResult<BusinessRecord> result = new QueryResult<BusinessRecord>();
    	result.setPage(querySupport.getPage());
    	result.setPageSize(actualPageSize);
    	if (querySupport.getHasCount() != null && querySupport.getHasCount()) {
    		// Counts with the same bizName and criteria as the page query, so the total matches
    		// the rows find can page through.
    		Long totalCount = this.count(appId, bizName, querySupport);
    		result.setTotalCount(totalCount);
    	}
		
		if (nextId != null) {
			result.setNextId(nextId);
			result.setHasNextPage(true);
		}
		
		result.setData(totalRecords);
		return result;
	}
	
	@Override
	public QueryResult<BusinessRecord> findDistinct(String appId, String bizName, String fieldName,
			QuerySupport querySupport) {
		return null;
	}

	@Override
	public void startTransaction() {
		
	}

}
