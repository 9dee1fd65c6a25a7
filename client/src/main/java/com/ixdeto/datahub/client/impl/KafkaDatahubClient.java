/*
 * Writes records by sending them as Kafka messages to a fixed topic, and reads records over HTTP
 * GET and POST against a base URI built from the configured address and appId. Beans are flattened
 * into BusinessStruct property lists using per-class metadata from DatahubBeanUtil, and query
 * results are rebuilt into beans the same way. Writes are split into slices of BATCH_SIZE, and all
 * slices of one call share one message id. The waiting variants register a callback for that id on
 * ResponseMessageListener before sending, then block on a queue until a response or a timeout.
 * Queries retry themselves recursively after NoHttpResponseException.
 */
package com.ixdeto.datahub.client.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Lists;
import com.ixdeto.datahub.client.DatahubClient;
import com.ixdeto.datahub.client.DatahubErrorHandler;
import com.ixdeto.datahub.client.annotation.AppId;
import com.ixdeto.datahub.client.annotation.Creator;
import com.ixdeto.datahub.client.annotation.DataCreateTime;
import com.ixdeto.datahub.client.annotation.DataUpdateTime;
import com.ixdeto.datahub.client.annotation.DbId;
import com.ixdeto.datahub.client.annotation.Reviser;
import com.ixdeto.datahub.client.criteria.Group;
import com.ixdeto.datahub.client.criteria.Query;
import com.ixdeto.datahub.client.exception.DatahubCreatorEmpty;
import com.ixdeto.datahub.client.exception.DatahubIdEmpty;
import com.ixdeto.datahub.client.exception.DatahubQueryException;
import com.ixdeto.datahub.client.exception.DatahubQueryResultException;
import com.ixdeto.datahub.client.exception.DatahubReviserEmpty;
import com.ixdeto.datahub.client.exception.DatahubTimeoutException;
import com.ixdeto.datahub.client.kafka.ResponseMessageListener;
import com.ixdeto.datahub.client.utils.CriteriaUtils;
import com.ixdeto.datahub.client.utils.DatahubBeanUtil;
import com.ixdeto.datahub.client.utils.DatahubCallback;
import com.ixdeto.datahub.client.utils.DatahubMetaClass;
import com.ixdeto.datahub.client.utils.DatahubProperty;
import com.ixdeto.datahub.client.utils.MessageUtil;
import com.ixdeto.datahub.client.utils.MetaUtils;
import com.ixdeto.datahub.common.api.AggregateResult;
import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.api.Result;
import com.ixdeto.datahub.common.constants.DatahubConstant;
import com.ixdeto.datahub.common.dto.AggregateNode;
import com.ixdeto.datahub.common.dto.QueryNode;
import com.ixdeto.datahub.common.enums.DataTypeEnum;
import com.ixdeto.datahub.common.enums.MessageOperationEnum;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;
import com.ixdeto.datahub.common.enums.ResultCodeEnum;
import com.ixdeto.datahub.common.vo.AggregationResult;
import com.ixdeto.datahub.common.vo.BusinessMessage;
import com.ixdeto.datahub.common.vo.BusinessProperty;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.BusinessStruct;
import com.ixdeto.datahub.common.vo.ResponseMessage;
import com.ixdeto.kit.prop.PropConstants;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.ListenableFutureCallback;

public class KafkaDatahubClient implements DatahubClient{
	/**
	 * Per-instance logger named after the runtime class.
	 */
	private Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Seconds; the constructor multiplies the chosen value by 1000 and uses the result for the
	 * connect, connection-request and socket timeouts alike.
	 */
	private static final int DEFAULT_TIMEOUT = 30;
	/**
	 * Records per Kafka message in batchProcess; for example, 250 records are sent as three
	 * messages of 100, 100 and 50.
	 */
	private static int BATCH_SIZE = 100;
	/**
	 * Pause between consecutive slices; no pause follows the last slice.
	 */
	private static int SLEEP_TIME_EACH_BATCH = 10;	//ms
	/**
	 * Extra attempts allowed after NoHttpResponseException; retryCount runs from 0, so a query
	 * makes at most 6 attempts before giving up.
	 */
	private static int HTTP_RETRY_COUNT = 5;
	private String appId;
	/**
	 * Upper-cased and resolved with MessageProtocolEnum.valueOf on every send, so a name with no
	 * matching constant fails when a message is built, not when the client is constructed.
	 */
	private String serialization;
	private KafkaTemplate kafkaTemplate;
	private ResponseMessageListener responseMessageListener;
	private String uri;
	/**
	 * Shared by every HttpClient that buildHttpClient creates, so connections are pooled across
	 * calls; the constructor caps it at 50 connections in total and per route.
	 */
	private final PoolingHttpClientConnectionManager poolingConnManager = new PoolingHttpClientConnectionManager();
	private RequestConfig requestConfig;
	/**
	 * Milliseconds; used by the waiting methods that take no timeout argument.
	 */
	private long defaultResponseTimeout;

	/**
	 * Reads the keys appId, serialization, responseTimeout, address and timeout from properties. A
	 * blank appId or address throws NoSuchFieldError, and a non-numeric responseTimeout or timeout
	 * throws NumberFormatException.
	 */
	public KafkaDatahubClient(Map<String, String> properties, KafkaTemplate kafkaTemplate, ResponseMessageListener responseMessageListener) {
		this.kafkaTemplate = kafkaTemplate;
		this.responseMessageListener = responseMessageListener;
		// A blank property falls back to the application id from PropConstants; if both are blank,
		// construction stops.
		appId = StringUtils.isNotBlank(properties.get("appId")) ? properties.get("appId") : PropConstants.getAppId();
		if (StringUtils.isBlank(appId)) {
			throw new NoSuchFieldError("appId is blank");
		}
		// The default "kryo" resolves to the KRYO protocol constant at send time.
		serialization = StringUtils.isNotBlank(properties.get("serialization")) ? properties.get("serialization") : "kryo";
		String responseTimeout = StringUtils.isNotBlank(properties.get("responseTimeout")) ? properties.get("responseTimeout") : "60000";
		// Trimmed before parsing; the timeout value read below is not trimmed.
		defaultResponseTimeout = Long.parseLong(responseTimeout.trim());

		String address = properties.get("address");
		if (StringUtils.isBlank(address)) {
			throw new NoSuchFieldError("address is blank");
		}
		if (!address.startsWith("http")) {
			uri = "http://" + address;
		} else {
			uri = address;
		}
		// The appId becomes part of the path, so every read is scoped to this application.
		uri = uri + "/datahub/" + appId;
		poolingConnManager.setMaxTotal(50);
		poolingConnManager.setDefaultMaxPerRoute(50);
		int timeout = DEFAULT_TIMEOUT;
		if (StringUtils.isNotBlank(properties.get("timeout"))) {
			timeout = Integer.valueOf(properties.get("timeout"));
		}
		// The single timeout covers connecting, leasing a pooled connection and waiting for data;
		// with the default of 30 each is 30000 ms.
		this.requestConfig = RequestConfig.custom().setConnectTimeout(timeout * 1000)
				.setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();

		//避免fastjson循环调用的异常
		JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.DisableCircularReferenceDetect.getMask();
	}

	/**
	 * Builds a new lightweight client on each call, reusing the shared pool and request config, so
	 * callers never close it.
	 */
	private HttpClient buildHttpClient(){
		return HttpClients.custom().setConnectionManager(poolingConnManager)
				.setDefaultRequestConfig(requestConfig).build();
	}

	/**
	 * Flattens a bean into a BusinessStruct named by its business name. Common properties are
	 * skipped because they travel in the BusinessRecord header fields. Properties without a data
	 * type are left out, and a property whose reflective read fails is logged and omitted, so the
	 * struct can be partial.
	 */
	private <T> BusinessStruct convertT2Struct(T t) {
		String bizName = MetaUtils.getBusinessName(t.getClass());
		BusinessStruct struct = new BusinessStruct(bizName);
		DatahubMetaClass metaClass = DatahubBeanUtil.getMetaClass(t.getClass());
		Map<String, DatahubProperty> allProperties = metaClass.getAllProperties();
		List<BusinessProperty> properties = Lists.newArrayListWithCapacity(allProperties.size());
		for (DatahubProperty prop : allProperties.values()) {
			if (prop.isCommon()) {
				continue;
			}
			String propName = prop.getName();
			try {
				DataTypeEnum dataType = prop.getDataType();
				if (dataType != null) {
					Object value = prop.getValue(t);
					// No generic type is given here; castValue only normalises the raw field value
					// for sending.
					value = dataType.castValue(value, null);
					properties.add(new BusinessProperty(dataType, propName, value));
				}
			} catch (IllegalAccessException e) {
				log.error("泛型实例转换业务结构出错: 字段: {}", propName, e);
			} catch (InvocationTargetException e) {
				log.error("泛型实例转换业务结构出错: 字段: {}", propName, e);
			}
		}
		struct.setProperties(properties);
		return struct;
	}

	/**
	 * Rebuilds a bean from a BusinessRecord. tClass needs an accessible no-argument constructor.
	 * If creating the instance fails, the error is logged and null is returned; if a later step
	 * fails, the partly filled instance is returned.
	 */
	private <T> T convertStruct2T(BusinessRecord businessRecord, Class<T> tClass) {
		T bean = null;
		try {
			bean = tClass.newInstance();
			// 公共属性
			Map<Class, Object> commonMap = new HashMap<>();
			commonMap.put(DbId.class, businessRecord.getId());
			commonMap.put(AppId.class, businessRecord.getAppId());
			commonMap.put(Creator.class, businessRecord.getCreator());
			commonMap.put(Reviser.class, businessRecord.getReviser());
			commonMap.put(DataCreateTime.class, businessRecord.getCreateTime());
			commonMap.put(DataUpdateTime.class, businessRecord.getUpdateTime());
			// 业务属性
			Map<String, Object> bizMap = new HashMap<>();
			BusinessStruct struct = businessRecord.getBusiness();
			for (BusinessProperty property : struct.getProperties()) {
				Object val = property.getValue();
				if (val != null) {// 当数据库为空时 引擎返回结果中没有当前字段的key 所以此处要判断val
					bizMap.put(property.getName(), val);
				}
			}
			// 赋值
			DatahubMetaClass metaClass = DatahubBeanUtil.getMetaClass(tClass);
			Map<String, DatahubProperty> properties = metaClass.getAllProperties();
			Iterator<Map.Entry<String, DatahubProperty>> propertyIter = properties.entrySet().iterator();
			while (propertyIter.hasNext()) {
				Map.Entry<String, DatahubProperty> entry = propertyIter.next();
				String key = entry.getKey();
				DatahubProperty property = entry.getValue();
				Object value;
				// Common properties take header values such as the database id and timestamps; all
				// others are matched by property name against the business map.
				if (property.isCommon()) {
					value = commonMap.get(property.getAnnotationType());
				} else {
					value = bizMap.get(key);
				}
				// A null value leaves the field at whatever the no-argument constructor set.
				if (value != null) {
					try {
						DataTypeEnum dataType = property.getDataType();
						Type genericType = property.getGenericPropertyType();
						// The field's generic type lets castValue convert the wire value into the
						// declared field type before it is set.
						value = dataType.castValue(value, genericType);
						property.setValue(bean, value);
					} catch (Throwable th) {
						log.error("设置泛型实例属性值出错: fieldName: {}", property.getName(), th);
					}
				}
			}
		} catch (Exception e) {
			log.error("业务结构转换泛型实例出错:", e);
		}
		return bean;
	}

	/**
	 * Receives one slice of at most BATCH_SIZE records from batchProcess.
	 */
	interface BatchCallback<T> {
		void call(List<T> records);
	}

	/**
	 * Splits records into ceil(size / BATCH_SIZE) slices and calls the callback once per slice, in
	 * order. For example, 250 records give 2 full slices plus 1, and the last slice size is 250 -
	 * 100 * 2 = 50. An exception from the callback stops the loop, and slices already passed on
	 * are not undone.
	 */
	private <T> void batchProcess(List<T> records, BatchCallback<T> callback) {
		if (CollectionUtils.isEmpty(records))	{
			return;
		}
		int batch = records.size() / BATCH_SIZE;
		if (records.size() % BATCH_SIZE > 0) {
			batch++;
		}
		log.info("[DATAHUB] batch start =>> batch size: " + batch);
		int offset = 0;
		for (int i = 0; i < batch; i++) {
			// A raw list is built per slice and handed over, so the callback may keep it.
			List list = Lists.newArrayListWithExpectedSize(BATCH_SIZE);
			int batchSize = BATCH_SIZE;
			if (i == (batch - 1)) {
				batchSize = records.size() - (BATCH_SIZE * (batch - 1));
			}
			for (int j = 0; j < batchSize; j++) {
				// offset is not reset between slices, so each record is taken exactly once and
				// order is kept.
				T record = records.get(offset++);
				list.add(record);
			}
			callback.call(list);
			if (i < batch - 1) {
				try {
					// If the thread is interrupted, the flag is restored and the loop continues;
					// later sleeps then return at once, so the remaining slices go out without
					// pauses.
					Thread.sleep(SLEEP_TIME_EACH_BATCH);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * When timed is false, the timeout argument is ignored and defaultResponseTimeout (ms) is
	 * used. An empty poll throws DatahubTimeoutException. On interrupt the method keeps the
	 * thread's interrupt flag and returns null instead of throwing.
	 */
	private ResponseMessage awaitMessage(boolean timed, BlockingQueue<ResponseMessage> blockingQueue, long timeout){
		ResponseMessage message = null;
		try {
			if(timed){
				// The caller's timeout is in milliseconds.
				message = blockingQueue.poll(timeout, TimeUnit.MILLISECONDS);
			} else {
				message = blockingQueue.poll(defaultResponseTimeout, TimeUnit.MILLISECONDS);
			}
			// A null result means no response was queued for this message id within the wait.
			if (message == null) {
				throw new DatahubTimeoutException();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return message;
	}

    /**
     * 添加异常处理接口实例
     * @param errorHandler
     */
	public void addErrorHandler(DatahubErrorHandler errorHandler) {
		// Handlers are kept by the response listener, which handles incoming response messages.
		responseMessageListener.addErrorHandler(errorHandler);
	}

	public List<String> getBusinessNameList() {
		try {
			// GET on "<uri>/biznames"; the body is parsed as a JSON array of strings, and this
			// method makes no retries.
			String rt = httpGet("biznames");
			if (StringUtils.isNotBlank(rt)) {
				return JSON.parseArray(rt, String.class);
			} else {
				// This exception is thrown inside the try block, but it is not an IOException, so
				// it passes the catch below unchanged.
				throw new DatahubQueryException(new Exception("获取业务实体名称列表时发生错误"));
			}
		} catch (IOException e) {
			// A socket timeout is reported as a plain RuntimeException; every other IOException is
			// wrapped in DatahubQueryException.
			if (e instanceof SocketTimeoutException) {
				log.error("[DATAHUB] 查询网络超时", e);
				throw new RuntimeException("[DATAHUB] 查询网络超时");
			}
			log.error("[DATAHUB] 根据条件查询记录出错：", e);
			throw new DatahubQueryException(e);
		}
	}

    /**
     * 对单条记录进行插入
     * @param record 单条数据
     * @param <T>
     * @return 返回事务ID 用于跟踪事务执行消息 如执行结果消息
     */
    public <T> String create(T record) {
		// The returned id is the one shared by every Kafka message sent for this call.
		return batchCreate(Lists.newArrayList(record));
	}

	public <T> String create(T record, ListenableFutureCallback<SendResult> listenableFutureCallback) {
		// The callback is attached to the send future of the single message.
		return batchCreate(Lists.newArrayList(record), listenableFutureCallback);
	}

	/**
	 * The callback is registered before sending, so a response that arrives quickly is still
	 * queued instead of being missed.
	 */
	private <T> ResponseMessage createAndWait(boolean timed, T record, long timeout) {
		String messageId = MessageUtil.getMessageId();
		BlockingQueue<ResponseMessage> blockingQueue = new LinkedBlockingQueue<>();
		responseMessageListener.addCachedCallback(messageId, blockingQueue::add);
		// No send callback is attached, so only the response message reports the outcome.
		batchCreate(messageId, Lists.newArrayList(record), null);
		return awaitMessage(timed, blockingQueue, timeout);
	}

	public <T> ResponseMessage createAndWait(T record) {
		// Uses defaultResponseTimeout as the wait.
		return createAndWait(false, record, defaultResponseTimeout);
	}

	public <T> ResponseMessage createAndWait(T record, long timeout) {
		// Waits at most timeout milliseconds.
		return createAndWait(true, record, timeout);
	}
    /**
     * 批量添加
     * @param records 批量插入的数据
     * @param <T>
     */
    private <T> void batchCreate(String messageId, List<T> records, ListenableFutureCallback<SendResult> listenableFutureCallback) {
		// Each slice becomes one BusinessMessage carrying the caller's message id, so a large list
		// produces several messages with the same id.
		batchProcess(records, list -> {
			if (CollectionUtils.isEmpty(list)) {
				return;
			}
			List<BusinessRecord> brList = Lists.newArrayListWithExpectedSize(list.size());
			for (T record : list) {
				String creator = DatahubBeanUtil.getCreator(record);
				// A blank creator throws from inside the slice callback, which stops the batch;
				// slices already sent stay sent.
				if (StringUtils.isBlank(creator)) {
					throw new DatahubCreatorEmpty(record.getClass());
				}
				Date createTime = DatahubBeanUtil.getCreateTime(record);
				Date updateTime = DatahubBeanUtil.getUpdateTime(record);
				BusinessRecord br = new BusinessRecord();
				// Only header fields known at creation are set; no id is put on the record.
				br.setAppId(appId);
				br.setCreator(creator);
				br.setCreateTime(createTime);
				br.setUpdateTime(updateTime);
				br.setBusiness(convertT2Struct(record));
				brList.add(br);
			}
			// Sending is asynchronous; the response topic name travels with the message so that
			// replies reach this client's listener.
			ListenableFuture<SendResult> future = kafkaTemplate.send(DatahubConstant.KAFKA_TOPIC, new BusinessMessage(messageId, responseMessageListener.getResponseTopicName(), MessageOperationEnum.CREATE, MessageProtocolEnum.valueOf(serialization.toUpperCase()), brList));
			if(listenableFutureCallback != null){
				// Attached once per slice, so a list larger than BATCH_SIZE calls the callback
				// several times.
				future.addCallback(listenableFutureCallback);
			}
		});
	}

	public <T> String batchCreate(List<T> records) {
		return batchCreate(records, null);
	}

	public <T> String batchCreate(List<T> records, ListenableFutureCallback<SendResult> listenableFutureCallback) {
		// The id is generated before sending and returned once every slice has been handed to
		// kafkaTemplate.
		String messageId = MessageUtil.getMessageId();
		batchCreate(messageId, records, listenableFutureCallback);
		return messageId;
	}

	/**
	 * awaitMessage polls once, so this returns the first response queued for the id; responses for
	 * later slices that arrive afterwards are not read here.
	 */
	private <T> ResponseMessage batchCreateAndWait(boolean timed, List<T> records, long timeout) {
		String messageId = MessageUtil.getMessageId();
		BlockingQueue<ResponseMessage> blockingQueue = new LinkedBlockingQueue<>();
		responseMessageListener.addCachedCallback(messageId, blockingQueue::add);
		batchCreate(messageId, records, null);
		return awaitMessage(timed, blockingQueue, timeout);
	}

	public <T> ResponseMessage batchCreateAndWait(List<T> records) {
		return batchCreateAndWait(false, records, defaultResponseTimeout);
	}

	public <T> ResponseMessage batchCreateAndWait(List<T> records, long timeout) {
		return batchCreateAndWait(true, records, timeout);
	}

	/**
	 * 更新单条记录
	 * @param record 需要更新的记录
	 */
	public <T> void update(T record) {
		// The message id returned by batchUpdate is discarded, so the caller cannot track this
		// update.
		batchUpdate(Lists.newArrayList(record));
	}

    /**
     * 批量更新记录
     * @param records 需要更新的记录
     * @param <T>
     */
	private <T> void batchUpdate(String messageId, List<T> records, DatahubCallback callback) {
		// With no callback, nothing is registered and responses for this id are not tracked here.
		if (callback != null) {
			responseMessageListener.addCachedCallback(messageId, callback);
		}
		// Same slicing and shared message id as batch creation, but no send callback can be
		// attached.
		batchProcess(records, list -> {
			if (CollectionUtils.isEmpty(list)) {
				return;
			}
			List<BusinessRecord> brList = Lists.newArrayListWithExpectedSize(list.size());
			for (T record : list) {
				String id = DatahubBeanUtil.getId(record);
				// Only null is rejected for the id and the reviser, whereas creation rejects any
				// blank creator; an empty string passes here.
				if (id == null) {
					throw new DatahubIdEmpty(record.getClass(), id);
				}
				String reviser = DatahubBeanUtil.getReviser(record);
				if (reviser == null) {
					throw new DatahubReviserEmpty(record.getClass(), id);
				}
				BusinessRecord br = new BusinessRecord();
				// Updates carry the database id and reviser but not the creator or the timestamps.
				br.setId(id);
				br.setReviser(reviser);
				br.setAppId(appId);
				br.setBusiness(convertT2Struct(record));
				brList.add(br);
			}
			kafkaTemplate.send(DatahubConstant.KAFKA_TOPIC, new BusinessMessage(messageId, responseMessageListener.getResponseTopicName(), MessageOperationEnum.UPDATE, MessageProtocolEnum.valueOf(serialization.toUpperCase()), brList));
		});
	}

	public <T> String batchUpdate(List<T> records) {
		// The id is returned after every slice has been handed to Kafka, not after the update is
		// applied.
		String messageId = MessageUtil.getMessageId();
		batchUpdate(messageId, records, null);
		return messageId;
	}

	private <T> ResponseMessage batchUpdateAndWait(boolean timed, List<T> records, long timeout){
		String messageId = MessageUtil.getMessageId();
		BlockingQueue<ResponseMessage> blockingQueue = new LinkedBlockingQueue<>();
		// The callback is registered inside batchUpdate before the first slice is sent.
		batchUpdate(messageId, records, response -> blockingQueue.add(response));
		return awaitMessage(timed, blockingQueue, timeout);
	}

	public <T> ResponseMessage batchUpdateAndWait(List<T> records) {
		return batchUpdateAndWait(false, records, defaultResponseTimeout);
	}

	public <T> ResponseMessage batchUpdateAndWait(List<T> records, long timeout) {
		return batchUpdateAndWait(true, records, timeout);
	}

	public <T> T getByDbId(Class<T> tClass, String dbId) {
		// Starts a fresh attempt sequence with retryCount 0.
		return getByDbId(tClass, dbId, 0);
	}

	/**
	 * GET on "<uri>/<name>/<dbId>", where the name comes from the class metadata. A blank body or
	 * a result without data gives null; a non-OK result code throws DatahubQueryResultException.
	 */
	public <T> T getByDbId(Class<T> tClass, String dbId, int retryCount) {
		try {
            String bizName = DatahubBeanUtil.getMetaClass(tClass).getName();
            HttpClient httpClient = buildHttpClient();
            HttpGet httpGet = new HttpGet(uri + "/" + bizName + "/" + dbId);
            // The HTTP status is not checked; only the body and its result code decide the
            // outcome.
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String rt = EntityUtils.toString(entity);
			if (StringUtils.isNotBlank(rt)) {
				Result<BusinessRecord> result = JSON.parseObject(rt, new TypeReference<Result<BusinessRecord>>(){});
				if (!result.getCode().equals(ResultCodeEnum.OK.code)) {
					log.error("[DATAHUB] 根据dbId查询记录api出错: code: {}, message: {}", result.getCode(), result.getMessage());
					throw new DatahubQueryResultException(result);
				}
				T t = null;
				if (result.getData() != null) {
					t = convertStruct2T(result.getData(), tClass);
				}
				return t;
			} else {
				return null;
			}
		} catch (Exception e) {
			// The query-result exception is rethrown as is, so callers see the server's code and
			// message and not a wrapper.
			if (e instanceof DatahubQueryResultException) {
				throw (DatahubQueryResultException)e;
			} else if (e instanceof SocketTimeoutException) {
				log.error("[DATAHUB] 查询网络超时", e);
				throw new RuntimeException("[DATAHUB] 查询网络超时");
			} else if(e instanceof NoHttpResponseException){
				// Logs before incrementing, so the logged number is the count of retries already
				// made; for example, the first retry logs 0 and then runs with retryCount 1.
				if(retryCount < HTTP_RETRY_COUNT){
					log.warn("[DATAHUB] 查询时出现网络错误，进行重新查询，重试次数：" + retryCount);
					retryCount++;
					return getByDbId(tClass, dbId, retryCount);
				} else {
					throw new RuntimeException("[DATAHUB] 查询时网络出现错误, 重试次数：" + retryCount + ", 原因：" + e);
				}
			} else {
				log.error("[DATAHUB] 根据条件查询记录出错：", e);
				throw new DatahubQueryException(e);
			}
		}
	}

	public List<AggregateResult> aggregate(Query query, Group...group) {
		// A call with no groups passes an empty array, which passes the null check below.
		return aggregate(query, group, 0);
	}

	/**
	 * Posts the aggregation built from query and groups to "<business name>/aggregate" and copies
	 * each returned row into an AggregateResult. A blank body gives null, and a missing data field
	 * gives an empty list.
	 */
	public List<AggregateResult> aggregate(Query query, Group[] groups, int retryCount) {
        if (query == null) {
            throw new RuntimeException("[DATAHUB] 参数 query 为 null");
        }
        if (groups == null) {
            throw new RuntimeException("[DATAHUB] 参数 groups 为 null");
        }
        try {
            // Validate.notNull throws NullPointerException, which the catch below wraps in
            // DatahubQueryException.
            Validate.notNull(query.getEntityClass());
            String path = MetaUtils.getBusinessName(query.getEntityClass()) + "/aggregate";
            AggregateNode aggregateNode = CriteriaUtils.toAggregateNode(query, groups);
            Validate.notNull(aggregateNode);
            String json = JSON.toJSONString(aggregateNode);
            Validate.notNull(json);
            String rt = httpPost(path, json);
            if(StringUtils.isNotBlank(rt)){
                Result<List<AggregationResult>> jsonResult = JSON.parseObject(rt, new TypeReference<Result<List<AggregationResult>>>(){});
                if (!jsonResult.getCode().equals(ResultCodeEnum.OK.code)) {
                    log.error("[DATAHUB] 根据条件查询记录api出错: code: {}, message: {}", jsonResult.getCode(), jsonResult.getMessage());
                    throw new DatahubQueryResultException(jsonResult);
                }
                List<AggregationResult> aggregateResults = jsonResult.getData();
                List<AggregateResult> tList;
                if (aggregateResults != null) {
                    tList = Lists.newArrayListWithCapacity(aggregateResults.size());
                    for (AggregationResult aggregationResult : aggregateResults) {
                        AggregateResult aggregateResult = new AggregateResult();
                        // Spring's copyProperties copies readable properties onto writable
                        // properties of the same name and compatible type.
                        BeanUtils.copyProperties(aggregationResult, aggregateResult);
                        tList.add(aggregateResult);
                    }
                } else {
                    tList = Lists.newArrayList();
                }
                return tList;
            } else {
                return null;
            }
        } catch (Throwable e) {
            if (e instanceof DatahubQueryResultException) {
                throw (DatahubQueryResultException)e;
            } else if (e instanceof SocketTimeoutException) {
                log.error("[DATAHUB] 查询网络超时", e);
                throw new RuntimeException("[DATAHUB] 查询网络超时");
            } else if(e instanceof NoHttpResponseException){
            	if(retryCount < HTTP_RETRY_COUNT){
					// Increments before logging, so the logged count is the number of the attempt
					// about to run; getByDbId logs the earlier count.
					retryCount++;
					log.warn("[DATAHUB] 查询时出现网络错误，进行重新查询，重试次数：" + retryCount);
					return aggregate(query, groups, retryCount);
				} else {
					throw new RuntimeException("[DATAHUB] 查询时网络出现错误，重试次数：" + retryCount + "，错误：" + e);
				}
            } else {
                log.error("[DATAHUB] 根据条件查询记录出错：", e);
                throw new DatahubQueryException(e);
            }
        }
	}

	public <T> QueryResult<T> find(Query query) {
    	// Starts with retryCount 0, so the query is logged without a retry prefix.
    	return find(query, 0);
	}

    /**
     * 根据条件查找记录
     * @param query
     * @param <T> query中的实例类型，用于复原实例
     * @return
     */
	public <T> QueryResult<T> find(Query query, int retryCount) {
        if (query == null) {
            throw new RuntimeException("[DATAHUB] 参数 query 为 null");
        }
        try {
            String path = MetaUtils.getBusinessName(query.getEntityClass()) + "/search";
            QueryNode queryNode = CriteriaUtils.toQueryNode(query);
            String json = JSON.toJSONString(queryNode);
            Validate.notNull(json);
			// The first attempt and each retry log the full query JSON.
			if (retryCount == 0) {
				log.info("[DATAHUB] find Query: " + json);
			} else {
				log.info("[DATAHUB] [Retry Count: {}] find Query: {}", retryCount, json);
			}
			String rt = httpPost(path, json);
			if (StringUtils.isNotBlank(rt)) {
				Result<QueryResult<BusinessRecord>> jsonResult = null;
				try {
					jsonResult = JSON.parseObject(rt, new TypeReference<Result<QueryResult<BusinessRecord>>>(){});
				} catch (Throwable th) {
					log.error("[DATAHUB] [查询条件: " + json + "] [查询结果: " + rt + "] 查询结果解析出错：", th);
					// This exception is raised inside the outer try, so the outer catch wraps it
					// in a second DatahubQueryException.
					throw new DatahubQueryException(query, th);
				}
				if (jsonResult == null) {
					log.error("[DATAHUB] [查询条件: " + json + "] [查询结果: " + rt + "] 查询结果为空");
					// This RuntimeException is also caught below and ends up wrapped in
					// DatahubQueryException.
					throw new RuntimeException("[DATAHUB] [查询条件: " + json + "] [查询结果: " + rt + "] 查询结果为空");
				}
				if (!jsonResult.getCode().equals(ResultCodeEnum.OK.code)) {
					log.error("[DATAHUB] 根据条件查询记录api出错: code: {}, message: {}", jsonResult.getCode(), jsonResult.getMessage());
					throw new DatahubQueryResultException(jsonResult);
				}
				// If the server sends no record list, the result data stays null instead of
				// becoming an empty list.
				List<T> tList = null;
				QueryResult<T> result = new QueryResult<>();
				QueryResult<BusinessRecord> queryResult = jsonResult.getData();
				if (queryResult == null) {
					log.error("[DATAHUB] [查询条件: " + json + "] [查询结果: " + rt + "] 查询结果的Data字段为空");
					throw new RuntimeException("[DATAHUB] [查询条件: " + json + "] [查询结果: " + rt + "] 查询结果的Data字段为空");
				}
				List<BusinessRecord> businessRecords = queryResult.getData();
				if (businessRecords != null) {
					tList = Lists.newArrayListWithCapacity(businessRecords.size());
					for (BusinessRecord businessRecord : businessRecords) {
						Class<T> tClass = query.getEntityClass();
						// A record that fails to convert adds a null or partly filled element, so
						// the list keeps the server's size and order.
						T t = convertStruct2T(businessRecord, tClass);
						tList.add(t);
					}
				}
				// nextId and hasNextPage are passed through unchanged so callers can request the
				// next page.
				result.setData(tList);
				result.setPage(queryResult.getPage());
				result.setPageSize(queryResult.getPageSize());
				result.setNextId(queryResult.getNextId());
				result.setHasNextPage(queryResult.getHasNextPage());
				result.setTotalCount(queryResult.getTotalCount());
				return result;
			} else {
				return null;
			}
        } catch (Throwable e) {
            if (e instanceof DatahubQueryResultException) {
                throw (DatahubQueryResultException)e;
            } else if (e instanceof SocketTimeoutException) {
                log.error("[DATAHUB] 查询网络超时", e);
                throw new RuntimeException("[DATAHUB] 查询网络超时");
			} else if (e instanceof NoHttpResponseException) {
				if (retryCount < HTTP_RETRY_COUNT) {
					retryCount++;
					log.warn("[DATAHUB] 查询时出现网络错误，进行重新查询，重试次数：" + retryCount);
					return find(query, retryCount);
				} else {
					throw new RuntimeException("[DATAHUB] 查询时网络出现错误，重试次数：" + retryCount + "，错误：" + e);
				}
            } else {
                log.error("[DATAHUB] 根据条件查询记录出错：", e);
                throw new DatahubQueryException(query, e);
            }
        }
	}

    /**
     * 根据条件查找记录
     * @param query
     * @param businessName 业务实体名称
     * @return 返回查询结果集，以原生对象返回
     */
	public QueryResult<BusinessRecord> findAsRecords(Query query, String businessName) {
    	// Delegates with retryCount 0.
    	return findAsRecord(query, businessName, 0);
	}

	/**
	 * Unlike find, query is not checked for null, the business name is taken as given, and the
	 * parsed result is returned without inspecting its result code. Records stay in their raw
	 * BusinessRecord form.
	 */
	public QueryResult<BusinessRecord> findAsRecord(Query query, String businessName, int retryCount) {
		try {
			String path = businessName + "/search";
			QueryNode queryNode = CriteriaUtils.toQueryNode(query);
			String json = JSON.toJSONString(queryNode);
			if (retryCount == 0) {
				log.info("[DATAHUB] find as record, Query: " + json);
			} else {
				log.info("[DATAHUB] [Retry Count: {}] find as record, Query: {}", retryCount, json);
			}
			String rt = httpPost(path, json);
			if (StringUtils.isNotBlank(rt)) {
				Result<QueryResult<BusinessRecord>> result = JSON.parseObject(rt, new TypeReference<Result<QueryResult<BusinessRecord>>>() {
				});
				// A body that parses to null makes this line throw, and the catch below wraps that
				// in DatahubQueryException.
				return result.getData();
			} else {
				return null;
			}
		} catch (Throwable e) {
			if (e instanceof DatahubQueryResultException) {
				throw (DatahubQueryResultException) e;
			} else if (e instanceof SocketTimeoutException) {
				log.error("[DATAHUB] 查询网络超时", e);
				throw new RuntimeException("[DATAHUB] 查询网络超时");
			} else if (e instanceof NoHttpResponseException) {
				if (retryCount < HTTP_RETRY_COUNT) {
					retryCount++;
					log.warn("[DATAHUB] 查询时出现网络错误，进行重新查询，重试次数：" + retryCount);
					return findAsRecord(query, businessName, retryCount);
				} else {
					throw new RuntimeException("[DATAHUB] 查询时网络出现错误，重试次数：" + retryCount + "，错误：" + e);
				}
			} else {
				// The whole Query object is serialised for the log, not only the query node that
				// was sent.
				log.error("[DATAHUB] [查询条件: " + JSONObject.toJSONString(query) + "] 根据条件查询记录出错：", e);
				throw new DatahubQueryException(query, e);
			}
		}
	}

	/**
	 * POSTs the body as application/json to "<uri>/<path>" and returns the response body whatever
	 * the HTTP status; reading the entity to a string consumes it so the pooled connection can be
	 * reused.
	 */
	private String httpPost(String path, String postBody) throws IOException {
		HttpClient httpClient = buildHttpClient();
		HttpPost httpPost = new HttpPost(uri + "/" + path);
		httpPost.setEntity(new StringEntity(postBody, ContentType.APPLICATION_JSON));
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity entity = response.getEntity();
		return EntityUtils.toString(entity);
	}

	/**
	 * Same as httpPost but with a GET and no body; callers parse the returned string themselves.
	 */
	private String httpGet(String path) throws IOException {
		HttpClient httpClient = buildHttpClient();
		HttpGet httpGet = new HttpGet(uri + "/" + path);
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		return EntityUtils.toString(entity);
	}
}
