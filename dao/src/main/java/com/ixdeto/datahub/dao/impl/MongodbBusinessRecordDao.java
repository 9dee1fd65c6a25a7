/*
 * Stores and queries business records in MongoDB, one collection per app and entity, named
 * hub.{appId}.{entityName} with an _env suffix outside prod. Writes turn a BusinessRecord into a
 * MongoRecordPO whose business map holds cast property values, and reads rebuild the record,
 * inferring each property's data type from the class of its stored value. CriteriaNode trees are
 * translated recursively into Spring Data Criteria, with every key mapped by getKey onto _id, a
 * top-level field or a business.* path. Paging comes from getSkipLimit, which caps sizes at
 * maxPageSize and is shared by find and aggregate. A concurrent set caches names of collections
 * known to exist, so existence checks rarely reach the server.
 */
package com.ixdeto.datahub.dao.impl;

import com.alibaba.dubbo.common.utils.ConcurrentHashSet;
import com.google.common.collect.Lists;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;
import com.ixdeto.bgel.runtime.BgelRange;
import com.ixdeto.common.utils.BeanUtil;
import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.dto.GroupItemNode;
import com.ixdeto.datahub.common.dto.GroupNode;
import com.ixdeto.datahub.common.enums.CriteriaOperatorEnum;
import com.ixdeto.datahub.common.enums.DataTypeEnum;
import com.ixdeto.datahub.common.enums.SortEnum;
import com.ixdeto.datahub.common.vo.AggregationResult;
import com.ixdeto.datahub.common.vo.BusinessProperty;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.BusinessStruct;
import com.ixdeto.datahub.dao.BusinessRecordDao;
import com.ixdeto.datahub.dao.po.MongoRecordPO;
import com.ixdeto.datahub.dao.support.AggregationSupport;
import com.ixdeto.datahub.dao.support.QuerySupport;
import com.ixdeto.kit.prop.PropConstants;
import com.ixdeto.kit.prop.annotation.DynamicPropValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.GroupOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class MongodbBusinessRecordDao implements BusinessRecordDao {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * First segment of every collection name that getCollectionName builds and that
     * getBusinessNameList matches against.
     */
    public static final String COLLECTION_NAME_PREFIX = "hub";
    //操作符类型 WHERE
    private static final int OPT_TYPE_WHERE = 0;
    //操作符类型 AND
    private static final int OPT_TYPE_AND = 1;

    /**
     * Upper bound on page size, injected from the datahub.maxPageSize property; getSkipLimit uses
     * it both as the default page size and as the cap on requested sizes.
     */
    @DynamicPropValue("datahub.maxPageSize")
    private long maxPageSize;

    //保存已创建的文档集合名称
    private Set<String> existingCollectionNames = new ConcurrentHashSet<>();

    /**
     * Every read, write, count, aggregation and collection call in this class goes through this
     * template.
     */
    @Autowired
    private MongoTemplate mongoTemplate;



    /**
     *
     * @Title: convert2Vo
     * @Description: 读数据是将Data数据层的PO转为业务层VO
     * @param po
     * @return
     */
    private BusinessRecord convert2Vo(MongoRecordPO po) {
        // A missing document maps to null, so getById returns null for an unknown id.
        if(po == null) return null;
        // Top-level fields are copied by BeanUtil; the business part is rebuilt below, because the
        // PO stores it as a plain map while the VO needs a BusinessStruct.
        BusinessRecord vo = BeanUtil.buildFrom(po, BusinessRecord.class);

        BusinessStruct businessStruct = new BusinessStruct();
        // The struct name comes from the PO's name field, which convert2Po fills from the business
        // struct name on write.
        businessStruct.setName(po.getName());
        Map<String, Object> bizMap = po.getBusiness();

        //存放字段值的HashMap如果不为空，作对应类型的转换
        if (bizMap != null) {
            List<BusinessProperty> properties = Lists.newArrayListWithExpectedSize(bizMap.size());
            for (Map.Entry<String, Object> entry : bizMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                DataTypeEnum dataType;
                // The type is looked up from the runtime class of the stored value, so it reflects
                // what MongoDB returned rather than what was written; a null value leaves the type
                // null.
                if (value != null) {
                    dataType = DataTypeEnum.getEnumByType(value.getClass());
                } else {
                    dataType = null;
                }
                BusinessProperty property = new BusinessProperty(dataType, key, value);
                properties.add(property);
            }
            businessStruct.setProperties(properties);
            // The struct is attached only when the PO has a business map; otherwise the VO keeps
            // whatever the bean copy produced.
            vo.setBusiness(businessStruct);
        }
        return vo;
    }

    private List<BusinessRecord> convert2VoList(List<MongoRecordPO> poList) {
        // A null or empty list yields a new empty list, never null, so find can size-check the
        // result directly.
        if (CollectionUtils.isEmpty(poList)) {
            return new ArrayList<>();
        }

        List<BusinessRecord> list = Lists.newArrayListWithExpectedSize(poList.size());
        for (MongoRecordPO mongo : poList) {
            // Each element goes through convert2Vo, so a null element becomes a null entry at the
            // same position.
            list.add(convert2Vo(mongo));
        }

        return list;
    }


    /**
     *
     * @Title: convert2Po
     * @Description: 将业务VO转为datahub数据层PO
     * @param vo
     * @return
     */
    private MongoRecordPO convert2Po(BusinessRecord vo) {
        // Null in, null out; create and update both dereference the result, so they need a
        // non-null record.
        if(vo == null) return null;
        MongoRecordPO mongo = BeanUtil.buildFrom(vo, MongoRecordPO.class);
        BusinessStruct struct= vo.getBusiness();
        if (struct != null) {
            Map<String, Object> map = new HashMap<>();
            mongo.setName(struct.getName());
            // A property with a null data type throws here, because castValue is called on it;
            // with duplicate property names the last one in the list wins, since the values are
            // written into a HashMap.
            for (BusinessProperty property : struct.getProperties()) {

                /**
                 * 这里是强制进行参数类型转换，将数据统一成同类的数据格式
                 */
                map.put(property.getName(), property.getDataType().castValue(property.getValue(), null));
            }
            // Property names become the keys of the business map, which is the part that getKey
            // addresses as business.{name}.
            mongo.setBusiness(map);
        }
        return mongo;
    }


    private List<MongoRecordPO> convert2PoList(List<BusinessRecord> voList){
        if (CollectionUtils.isEmpty(voList)) {
            // Unlike convert2VoList, an empty input gives null rather than an empty list.
            return null;
        }

        List<MongoRecordPO> mongoList = Lists.newArrayListWithExpectedSize(voList.size());
        for (BusinessRecord vo : voList) {
            mongoList.add(convert2Po(vo));
        }

        return mongoList;
    }



    /**
     *
     * @Title: collectionExists
     * @Description: 判断collection是否已创建
     * @param collectionName
     * @return
     */
    private boolean collectionExists(String collectionName) {
        // Fast path: a cached name is trusted without a server round trip; names are only ever
        // added to the set, never removed, so a collection dropped elsewhere still counts as
        // existing.
        if (existingCollectionNames.contains(collectionName)) {
            return true;
        } else {
            // Double-checked under the instance lock, so only one thread at a time asks the server
            // about an uncached name.
            synchronized (this) {
                if (!existingCollectionNames.contains(collectionName)) {
                    boolean ret = mongoTemplate.collectionExists(collectionName);
                    // Only positive answers are cached; a missing collection is checked again on
                    // the next call, which is what lets collectionExistsOrCreate create it.
                    if (ret) {
                        existingCollectionNames.add(collectionName);
                    }
                    return ret;
                }
            }
            // Reached when another thread cached the name while this one waited for the lock.
            return true;
        }
    }


    /**
     *
     * @Title: getCollectionName
     * @Description: 获取mb中的文档名称，格式为hub.{appId}.{collectionName}，命规则包含appId成份
     * @param appId  业务系统Id(mongodb collection前缀)
     * @param entityName 业务实体名(mongodb collection名称)
     * @return
     */
    private String getCollectionName(String appId, String entityName) {
        // Blank inputs log an error and return null; create rejects that null explicitly, while
        // the other callers hand it on to the template.
        if(StringUtils.isBlank(appId))   {
            log.error("appId is blank");
            return null;
        }

        if(StringUtils.isBlank(entityName)) {
            log.error("entity name is blank");
            return null;
        }

        // appId is lowercased and trimmed but the entity name is only trimmed, so its case is
        // kept: appId ' Shop ' with entity 'Order' gives hub.shop.Order.
        String tn = COLLECTION_NAME_PREFIX + "." + appId.toLowerCase().trim() + "." + entityName.trim();
        String env = PropConstants.getEnv(System.getProperties());
        // Outside prod the environment name is appended in lower case, e.g. env 'Test' turns
        // hub.shop.Order into hub.shop.Order_test, so each environment writes to its own
        // collections.
        if(!env.equals("prod")) {
            tn = tn + "_" + env.toLowerCase();
        }
        return tn;
    }


    /**
     *
     * @Title: collectionExistsOrCreate
     * @Description: 判断collection存在，如果不存在则创建
     * @param collectionName
     */
    private synchronized void collectionExistsOrCreate(String collectionName) {
        // The method is synchronized on the same monitor that collectionExists locks, so check and
        // create run as one step per instance and two threads cannot both try to create the same
        // collection.
        if(!collectionExists(collectionName)) {
            MongoCollection<Document> document = mongoTemplate.createCollection(collectionName);
            // The name is cached only when the template returns a collection handle.
            if (document != null) {
                existingCollectionNames.add(collectionName);
            }
        }
    }


    private Criteria[] getCriteriaCondList(List<CriteriaNode> criteriaNodes) {

        // Null or empty children give null, and that null is what the AND, OR and NOT branches
        // then hand to their operator.
        if(CollectionUtils.isEmpty(criteriaNodes)) {
            return null;
        }
        Criteria[] resArray = new Criteria[criteriaNodes.size()];

        for (int i = 0; i < criteriaNodes.size(); i++) {
            // Each child is translated recursively, so the nesting of the Criteria follows the
            // CriteriaNode tree.
            resArray[i] = getCriteriaCondition(criteriaNodes.get(i));
        }
        return resArray;
    }

    private Criteria getCriteriaCondition(CriteriaNode criteriaNode) {
        if (criteriaNode == null) return null;

        Criteria criteria = null;
        // The key is mapped before use: '$id' to _id, '$field' to a top-level field, anything else
        // to business.field.
        String key = getKey(criteriaNode.getKey());

        Object value = getValue(key, criteriaNode.getValue());
        CriteriaOperatorEnum op = criteriaNode.getOp();
        // AND, OR and NOT ignore key and value and combine their children; the comparison
        // operators build a single-field condition from key and value.
        switch (op) {
            case AND: {
                criteria = new Criteria();
                Criteria[] subCriterias = getCriteriaCondList(criteriaNode.getChildren());
                criteria = criteria.andOperator(subCriterias);
                break;
            }
            case OR: {
                criteria = new Criteria();
                Criteria[] subCriterias = getCriteriaCondList(criteriaNode.getChildren());
                criteria = criteria.orOperator(subCriterias);
                break;
            }
            // NOT becomes a $nor over its children, so it matches documents where none of the
            // children match; without children it returns null.
            case NOT: {
                List<CriteriaNode> children = criteriaNode.getChildren();
                if(children != null && children.size() > 0) {
                    criteria = new Criteria();
                    Criteria[] subCriterias = getCriteriaCondList(children);
                    criteria = criteria.norOperator(subCriterias);
                }
                break;
            }
            // Comparison cases map one to one: EQ equality, NE $ne, LT $lt, GT $gt, LE $lte, GE
            // $gte.
            case EQ: {
                criteria = Criteria.where(key);
                criteria = criteria.is(value);
                break;
            }
            case NE: {
                criteria = Criteria.where(key);
                criteria = criteria.ne(value);
                break;
            }
            case LT: {
                criteria = Criteria.where(key);
                criteria = criteria.lt(value);
                break;
            }
            case GT: {
                criteria = Criteria.where(key);
                criteria = criteria.gt(value);
                break;
            }
            case LE: {
                criteria = Criteria.where(key);
                criteria = criteria.lte(value);
                break;
            }
            case GE: {
                criteria = Criteria.where(key);
                criteria = criteria.gte(value);
                break;
            }
            case IN:
            case NOT_IN: {
                // A range value becomes two bounds on the same key joined with $and. includeFrom
                // and includeTo choose gte/lte over gt/lt, so [1, 5) gives key >= 1 and key < 5;
                // an open end only asks that the key exists. NOT_IN wraps the pair in $nor.
                if (value instanceof BgelRange) {
                    Comparable from = ((BgelRange)value).getFrom();
                    Comparable to = ((BgelRange)value).getTo();
                    boolean includeFrom = ((BgelRange)value).isIncludeFrom();
                    boolean includeTo = ((BgelRange)value).isIncludeTo();
                    Criteria left = Criteria.where(key);
                    if (from == null) {
                        left = left.exists(true);
                    } else if (includeFrom) {
                        left = left.gte(from);
                    } else {
                        left = left.gt(from);
                    }
                    Criteria right = Criteria.where(key);
                    if (to == null) {
                        right = right.exists(true);
                    } else if (includeTo) {
                        right = right.lte(to);
                    } else {
                        right = right.lt(to);
                    }
                    criteria = new Criteria();
                    criteria = criteria.andOperator(new Criteria[]{left, right});
                    if (op == CriteriaOperatorEnum.NOT_IN) {
                        criteria = new Criteria().norOperator(criteria);
                    }
                    break;
                }
                // A value that is not a range must be iterable; it is copied into an array so that
                // any Iterable, not only a List, can feed $in.
                criteria = Criteria.where(key);
                if (!(value instanceof Iterable)) {
                    throw new RuntimeException("[DATAHUB] 语法错误：对于表达式'" + value + "' 不能用操作符 'in'!");
                }
                if (op == CriteriaOperatorEnum.NOT_IN) {
                    // For NOT_IN, not() placed before in() yields {key: {$not: {$in: [...]}}},
                    // which by MongoDB's rules also matches documents that lack the key.
                    criteria = criteria.not();
                }
                Iterable iterable = (Iterable) value;
                Iterator iter = iterable.iterator();
                List<Object> list = new LinkedList<>();
                while(iter.hasNext()) {
                    Object val = iter.next();
                    list.add(val);
                }
                criteria = criteria.in(list.toArray());
                break;
            }
            case REGEX_MATCH:
            case NOT_REGEX_MATCH: {
                criteria = Criteria.where(key);
                if (op == CriteriaOperatorEnum.NOT_REGEX_MATCH) {
                    criteria = criteria.not();
                }
                // The value becomes the pattern through String.valueOf; NOT_REGEX_MATCH wraps the
                // regex in $not the same way NOT_IN does.
                criteria = criteria.regex(String.valueOf(value));
                break;
            }
            // An operator with no case here leaves the result null.
            default:
                break;
        }
        return criteria;
    }


    private Query setSort(Query query, QuerySupport querySupport) {
        Map<String, SortEnum> sortMap = querySupport.getSort();
        if (sortMap != null && sortMap.size() > 0) {
            Sort sort = null;
            // Several sort keys are chained in the map's iteration order, so their priority
            // depends on the Map the caller supplies, e.g. a LinkedHashMap keeps insertion order.
            for (String key : sortMap.keySet()) {
                SortEnum sortEnum = sortMap.get(key);
                Sort.Direction direction = null;
                // A SortEnum value other than ASC or DESC leaves the direction null.
                switch (sortEnum) {
                    case ASC:
                        direction = Sort.Direction.ASC; break;
                    case DESC:
                        direction = Sort.Direction.DESC; break;
                    default:
                        break;
                }

                if (sort == null) {
                    // Keys are mapped with getKey, so sort fields address the same stored paths as
                    // criteria do.
                    sort = Sort.by(direction, new String[] {getKey(key)});
                } else {
                    sort = sort.and(Sort.by(direction, new String[]{getKey(key)}));
                }
            }
            query = query.with(sort);
        }
        return query;
    }


    /**
     * 判断key是否为普通key，判断方式：
     * 是否以$开头
     *
     * @param key
     * @return
     */
    private boolean isCommonKey(String key) {
        // True only for non-blank keys that start with '$', which getKey treats as top-level
        // fields instead of business fields.
        if (StringUtils.isNotBlank(key)) {
            return key.startsWith("$");
        }

        return false;
    }


    private boolean isPrimaryId(String key) {
        if (StringUtils.isBlank(key)) {
            return false;
        }

        // Only the exact key '$id' names the document id; any other '$' key is a plain top-level
        // field.
        if (key.equals("$id")) {
            return true;
        }

        return false;
    }


    private String getKey(String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        // Checked before the '$' rule, since '$id' would otherwise become the field 'id'.
        // Examples: '$id' gives _id, '$createTime' gives createTime, 'price' gives business.price,
        // and a blank key gives null.
        if (isPrimaryId(key)) {
            return "_id";
        }
        if (isCommonKey(key)) {
            return key.substring(1);
        } else {
            return "business." + key;
        }
    }

    private Object getValue(String key, Object value) {
        // For the id key, the value is parsed as an ObjectId from its string form; every other
        // value passes through unchanged.
        if (isPrimaryId(key)) {
            return new ObjectId(value.toString());
        }
        return value;
    }



    /**
     * Empty body: writes in this class run without any transaction.
     */
    @Override
    public void startTransaction() {
    }


    /**
     * 获取当前appid下所有业务的名称
     * @param appId
     * @return
     */
    @Override
    public List<String> getBusinessNameList(String appId){
        // Reads every collection name in the database and filters them here, so the cost grows
        // with the total number of collections.
        Set<String> collectionNames = mongoTemplate.getCollectionNames();

        // Must match the format of getCollectionName: prefix 'hub.{appId}.' with the appId trimmed
        // and lowercased.
        String prefix = COLLECTION_NAME_PREFIX + "." + appId.trim().toLowerCase() + ".";

        String env = PropConstants.getEnv(System.getProperties());
        String postfix = "";
        if(!env.equals("prod")) {
            postfix = "_" + env.toLowerCase();
        }

        int begin = prefix.length();

        List<String> businessNames = new LinkedList<String>();
        for(String name : collectionNames) {
            // In prod the postfix is empty, so endsWith always holds. Example: env 'test' and
            // appId 'shop' turn collection hub.shop.Order_test into 'Order', while hub.shop.Order
            // is skipped.
            if(name.startsWith(prefix) && name.endsWith(postfix)) {
                int end = name.length() - postfix.length();
                String bizName = name.substring(begin, end);
                businessNames.add(bizName);
            }
        }

        return businessNames;
    }


    /**
     * 创建业务数据
     * @param record
     */
    @Override
    public void create(BusinessRecord record) {
        // The collection comes from the business name, so a record without a business struct fails
        // here with an exception.
        MongoRecordPO mongo = convert2Po(record);
        String collectionName = getCollectionName(mongo.getAppId(), record.getBusiness().getName());

        if (StringUtils.isEmpty(collectionName)) {
            throw new IllegalArgumentException("Mongo collection name is empty");
        }
        // Creates the collection on first insert and caches its name for later calls.
        collectionExistsOrCreate(collectionName);

        // Clearing the id makes the insert store the document under a newly generated id instead
        // of any id the caller set.
        mongo.setId(null);
        // Timestamps the caller already set are kept; only missing ones get the current time.
        if (mongo.getCreateTime() == null) {
            mongo.setCreateTime(new Date());
        }
        if (mongo.getUpdateTime() == null) {
            mongo.setUpdateTime(new Date());
        }

        try {
            mongoTemplate.insert(mongo, collectionName);

            // When the business map carries an 'id' entry it is logged, so the inserted document
            // can be traced back.
            if (mongo.getBusiness() != null && mongo.getBusiness().containsKey("id")) {
                log.info("[DATAHUB] 成功插入 collection: {}, appId: {}, businessId: {}"
                        , collectionName, record.getAppId(), mongo.getBusiness().get("id"));
            } else {
                log.info("[DATAHUB] 成功插入 collection: {}, appId: {}" , collectionName, record.getAppId());
            }
        } catch (Throwable th) {
            if (mongo.getBusiness() != null && mongo.getBusiness().containsKey("id")) {
                log.info("[DATAHUB] 插入记录失败 collection: {}, appId: {}, businessId: {}"
                        , collectionName, record.getAppId(), mongo.getBusiness().get("id"));
            } else {
                log.info("[DATAHUB] 插入记录失败 collection: {}, appId: {}" , collectionName, record.getAppId());
            }
            // After logging, the original error is rethrown unchanged, so callers still see the
            // insert failure.
            throw th;
        }
    }


    /**
     * 更新业务数据
     * @param record
     */
    @Override
    public long update(BusinessRecord record) {

        //判断主键id是否存在
        if(StringUtils.isBlank(record.getId())) {
            // Without an id nothing can be matched, so 0 is returned before any database call.
            return 0L;
        }
        BusinessStruct struct = record.getBusiness();
        if (struct == null) return 0L;
        MongoRecordPO mongo = convert2Po(record);

        // Only the appId and business name of the converted PO are used; the update itself is
        // built from the record's properties.
        String collectionName = getCollectionName(mongo.getAppId(), struct.getName());
        // A missing collection is created, so an update for an unseen entity leaves an empty
        // collection and returns 0.
        collectionExistsOrCreate(collectionName);

        Criteria criteria = Criteria.where("_id").is(record.getId());
        Query query = new Query(criteria);
        Update update = new Update();
        // updateTime is set here, but nothing is sent unless the record also has properties.
        update.set("updateTime", new Date());

        List<BusinessProperty> properties = struct.getProperties();
        // A record with no properties changes nothing, even when creator or reviser are set.
        if (CollectionUtils.isEmpty(properties)) return 0L;

        if (record.getCreator() != null) {
            update.set("creator", record.getCreator());
        }
        if (record.getReviser() != null) {
            update.set("reviser", record.getReviser());
        }
        for (BusinessProperty property : properties) {
            // Each property is written with $set on its mapped path, e.g. 'price' to
            // business.price, so fields not listed keep their stored values and '$'-prefixed names
            // write top-level fields.
            update.set(getKey(property.getName()), property.getDataType().castValue(property.getValue(), null));
        }

        UpdateResult updateResult = mongoTemplate.updateFirst(query, update, collectionName);

        // updateFirst touches at most one document, so the count is 0 or 1.
        return updateResult.getModifiedCount();
    }


    /**
     * 批量更新业务数据
     * @param records  记录列表
     * @return  影响的记录数
     */
    @Override
    public long batchUpdate(List<BusinessRecord> records) {
        // Records are updated one by one through update; an exception stops the loop with earlier
        // updates already applied, and the sum counts only modified documents.
        long totalInfluencedCount = 0L;
        for(BusinessRecord record : records) {
            long count = update(record);
            totalInfluencedCount += count;
        }
        return totalInfluencedCount;
    }


    /**
     * 根据id获取记录
     * @param appId
     * @param entityName
     * @param id
     * @return
     */
    @Override
    public BusinessRecord getById(String appId, String entityName, String id) {
        // Looks up by _id inside the collection for appId and entityName; the stored appId and
        // name fields are not checked here.
        String collectionName = getCollectionName(appId, entityName);
        MongoRecordPO mongoRecordPO = mongoTemplate.findById(id, MongoRecordPO.class, collectionName);

        return convert2Vo(mongoRecordPO);
    }


    @Override
    public Long count(String appId, String bizName, QuerySupport querySupport) {
        // Besides choosing the collection, this also filters on the stored appId and name fields
        // of each document.
        Criteria criteria = Criteria.where("appId").is(appId).and("name").is(bizName);
        CriteriaNode criteriaNode = querySupport.getCriteriaNode();
        if(criteriaNode != null) {
            // querySupport must be non-null; the criteria tree is joined to the fixed filters with
            // $and, so no branch of it can widen the match beyond this appId and name.
            criteria = criteria.andOperator(new Criteria[] {getCriteriaCondition(criteriaNode)});
        }
        Query query = new Query(criteria);
        String collectionName = getCollectionName(appId, bizName);
        return mongoTemplate.count(query, collectionName);
    }


    /**
     * skip/limit表达式
     */
    private static class SkipLimit {
        /**
         * page is 1-based and pageSize is the capped size; skip and limit are the derived values
         * sent to MongoDB, with limit narrowed to int.
         */
        long page;
        long pageSize;
        long skip;
        int limit;
    }



    /**
     * Example with maxPageSize 100: pageSize 20 and page 3 give skip 40 and limit 20; pageSize 500
     * is capped to 100; no page means page 1 and skip 0.
     */
    public SkipLimit getSkipLimit(QuerySupport querySupport) {

        //处理分页大小
        Long pageSize = querySupport.getPageSize();
        // A missing page size falls back to maxPageSize.
        if(pageSize == null) {
            pageSize = maxPageSize;
        } else {
            pageSize = Math.min(pageSize.longValue(), maxPageSize);
        }

        //处理跳转
        Long page = querySupport.getPage() != null ? querySupport.getPage().longValue() : 1L;
        // Pages are 1-based, so page 1 skips nothing and page n skips n-1 full pages.
        long skip = (page - 1) * pageSize;
        int limit = pageSize.intValue();
        SkipLimit skipLimit = new SkipLimit();
        skipLimit.page = page;
        skipLimit.pageSize = pageSize;
        skipLimit.skip = skip;
        skipLimit.limit = limit;
        return skipLimit;
    }


    /**
     *
     * @Title: MongodbBusinessRecordDao.java
     * @Description: 对db中的数据进行搜索
     * @param appId
     * @param bizName
     * @param querySupport
     * @return
     */
    @Override
    public QueryResult<BusinessRecord> find(String appId, String bizName, QuerySupport querySupport) {
        // Uses the same fixed appId/name filter and $and join as count, so the page and the total
        // agree on which documents match.
        Criteria criteria = Criteria.where("appId").is(appId).and("name").is(bizName);
        CriteriaNode criteriaNode = querySupport.getCriteriaNode();
        if(criteriaNode != null) {
            criteria = criteria.andOperator(new Criteria[] {getCriteriaCondition(criteriaNode)});
        }

        SkipLimit skipLimit = getSkipLimit(querySupport);
        // One row more than the page tells whether a next page exists.
        Query query = new Query(criteria).skip(skipLimit.skip).limit(skipLimit.limit + 1);
        // Sort is attached after skip and limit on the Query object; MongoDB still sorts before
        // skipping and limiting, so pages follow the sort order.
        query = setSort(query, querySupport);
        String collectionName = getCollectionName(appId, bizName);

        List<MongoRecordPO> list = mongoTemplate.find(query, MongoRecordPO.class, collectionName);
        QueryResult<BusinessRecord> queryResult = new QueryResult<BusinessRecord>(skipLimit.page, skipLimit.pageSize);
        List<BusinessRecord> records = convert2VoList(list);

        // With pageSize 20, a 21st row means there is a next page: it is removed, 20 rows are
        // returned, and its id becomes nextId.
        if(CollectionUtils.isNotEmpty(records) && records.size() > skipLimit.pageSize) {
            BusinessRecord lastRecord = records.remove(records.size() - 1); //删除最后一条记录
            queryResult.setHasNextPage(true);
            queryResult.setNextId(lastRecord.getId());
        }
        queryResult.setData(records);

        //如果需要，通过调用count获取记录总数
        Boolean hasCount = querySupport.getHasCount();
        // The total is counted with a second query only on request, since that query ignores
        // paging and covers all matches.
        if (hasCount != null && hasCount) {
            Long count = count(appId, bizName, querySupport);
            queryResult.setTotalCount(count);
        }

        return queryResult;
    }


    @Override
    public QueryResult<BusinessRecord> findDistinct(String appId, String bizName, String fieldName,
                                                    QuerySupport querySupport) {
        return null;
    }


    @Override
    public List<AggregationResult> aggregate(String appId, String bizName, AggregationSupport aggregationSupport) {
        // groupNodes must be non-null; each node with items adds one $group stage in list order,
        // so later stages can refer to aliases made by earlier ones.
        List<GroupNode> groupNodes = aggregationSupport.getGroupNodes();
        List<AggregationOperation> operations = new ArrayList<>();

        QuerySupport querySupport = aggregationSupport.getQuerySupport();
        Criteria criteria = Criteria.where("appId").is(appId).and("name").is(bizName);
        CriteriaNode criteriaNode = querySupport != null ? querySupport.getCriteriaNode() : null;
        if(criteriaNode != null) {
            criteria.andOperator(new Criteria[] {getCriteriaCondition(criteriaNode)});
        }

        // The $match stage, including the appId and name filter, is added only when a QuerySupport
        // is given; without it every document in the collection is grouped.
        if(querySupport != null) {
            operations.add(Aggregation.match(criteria));
        }

        //收集聚合过程中的所有字段别名
        Set<String> aliasSet = new HashSet<String>();
        // keyMap remembers the mapped path of each raw name, so a later reference to the same name
        // reuses it.
        Map<String, String> keyMap = new HashMap<String, String>();  //字段转换，转义字段名

        for (GroupNode groupNode : groupNodes) {
            Map<String, GroupItemNode> itemNodes = groupNode.getItems();
            if (MapUtils.isNotEmpty(itemNodes)) {

                //分组组的粒度
                List<String> groupKeys = groupNode.getGroupByKeys();
                String[] keys = new String[groupKeys.size()];

                for (int i = 0; i < groupKeys.size(); i++) {
                    String key = groupKeys.get(i);

                    //不是别名时转换为实际字段名
                    if (!aliasSet.contains(key)) {
                        String realKey = getKey(key);
                        keyMap.put(key, realKey);
                        key = realKey;
                    }

                    keys[i] = key;
                }


                //分组操作
                GroupOperation operation = Aggregation.group(keys);
                for (Map.Entry<String, GroupItemNode> entry : itemNodes.entrySet()) {
                    String alias = entry.getKey();
                    // The alias is registered before its argument is read, so an argument equal to
                    // the item's own alias is treated as an alias reference.
                    aliasSet.add(alias); //加入别名set

                    GroupItemNode itemNode = entry.getValue();
                    String func = itemNode.getFunction();

                    //$count操作没有参数
                    Object arg = itemNode.getArg();
                    String ref = null;

                    if(arg != null) {
                        if(arg instanceof CharSequence) {
                            ref = String.valueOf(arg);
                            // A string naming a known alias stays as is unless keyMap also holds
                            // it, in which case the mapped path is used; any other string is
                            // mapped with getKey; non-string arguments are used by their string
                            // form.
                            if(aliasSet.contains(ref)) {
                                if(keyMap.containsKey(ref)) {
                                    ref = keyMap.get(ref);
                                }
                            }
                            else {
                                String realKey = getKey(ref);
                                keyMap.put(ref, realKey);
                                ref = realKey;
                            }
                        }
                        else {
                            ref = String.valueOf(arg);
                        }
                    }

                    // A function name with no case here adds no output field for that alias.
                    switch (func) {
                        case "$count":
                            operation = operation.count().as(alias);
                            break;
                        case "$sum":
                            operation = operation.sum(ref).as(alias);
                            break;
                        case "$avg":
                            operation = operation.avg(ref).as(alias);
                            break;
                        case "$max":
                            operation = operation.max(ref).as(alias);
                            break;
                        case "$min":
                            operation = operation.min(ref).as(alias);
                            break;
                        case "$first":
                            operation = operation.first(ref).as(alias);
                            break;
                        case "$last":
                            operation = operation.last(ref).as(alias);
                            break;
                        default:
                            break;
                    }
                }
                operations.add(operation);
            }
        }

        // Paging reuses getSkipLimit; without a QuerySupport a fresh one supplies the defaults, so
        // results are still capped at maxPageSize.
        SkipLimit skipLimit = getSkipLimit(querySupport != null ? querySupport : new QuerySupport());
        // Skip and limit come after all group stages, so they page over grouped rows rather than
        // source documents, and unlike find no extra row is fetched.
        if (skipLimit.skip > 0) {
            operations.add(Aggregation.skip(skipLimit.skip));
        }
        if (skipLimit.limit > 0) {
            operations.add(Aggregation.limit(skipLimit.limit));
        }

        String collectionName = getCollectionName(appId, bizName);

        // Each output row is read as a raw map, keyed by the group id and the aliases.
        AggregationResults<HashMap> results = mongoTemplate.aggregate(Aggregation.newAggregation(operations)
                , collectionName, HashMap.class);
        List<HashMap> mappedResults = results.getMappedResults();
        List<AggregationResult> aggregationResults = new ArrayList<AggregationResult>();

        for (HashMap item : mappedResults) {
            AggregationResult aggregationResult = new AggregationResult();

            for (Object itemKey : item.keySet()) {
                String propName = String.valueOf(itemKey);
                // _id holds the group key value and is copied into group; it also stays in the
                // value map with the other fields, so {_id: 'north', total: 5} gives group 'north'
                // and value {_id: 'north', total: 5}.
                if ("_id".equals(propName)) {
                    Object group = item.get(itemKey);
                    aggregationResult.setGroup(group);
                }

                aggregationResult.getValue().put(propName, item.get(itemKey));
            }

            aggregationResults.add(aggregationResult);
        }

        return aggregationResults;
    }
}
