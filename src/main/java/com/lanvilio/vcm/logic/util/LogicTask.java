/*
 * Sends a request model to the logic layer as JSON through LogicInterface.rpc_call and turns the
 * JSON reply into a model. excute is the callback form: the constructor takes the response class
 * from the subclass's type argument, and the result goes to onSuccess or, on failure, to onError
 * with an error code. query is the blocking form and returns the model or null, with no subclass
 * needed. Both convert through YSonUtil, which rethrows conversion failures as JsonSyntaxException
 * so they can be told apart from other failures.
 */
package com.lanvilio.vcm.logic.util;

import android.text.TextUtils;

import com.lanvilio.common.DebugLog;
import com.google.gson.JsonSyntaxException;
import com.lanvilio.vcm.logic.common.Model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import nortaDex.LogicInterface;

/**
 * 逻辑层任务的基类
 */
public abstract class LogicTask<ResponseModel extends Model>
{

	public static final String TAG = "LogicTask";

	public static final int ERROR_NONE = 0;
	public static final int ERROR_CONVERT = -1;
	public static final int ERROR_CALL = -2;

	/**
	 * Set once in the constructor and used both to deserialize replies and in log text.
	 */
	private Class<ResponseModel> responseModelClass;
	private boolean success = false;

	public LogicTask()
	{
		// 获取响应对象的类型
		Type genType = getClass().getGenericSuperclass();
		// Requires the subclass to extend LogicTask directly with a concrete class as its type
		// argument, e.g. class T extends LogicTask<FooModel>; otherwise one of the casts here
		// throws during construction.
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		responseModelClass = (Class<ResponseModel>) params[0];
	}

	/**
	 * 执行Task
	 * 
	 * @param request
	 *            Task参数
	 */
	public <RequestModel extends Model> void excute(RequestModel request)
	{
		try
		{
			// 将Task参数转与Json字符串
			String requestString = YSonUtil.convertModel2Json(request);
			DebugLog.i(TAG, "request:" + requestString);

			// 调用逻辑层方法
			String responseString = LogicInterface.rpc_call(requestString);
			DebugLog.i(TAG, "response:" + request.getClass().getName() + " - " + responseString);

			// 将逻辑层返回值与json对象转JavaBean
			ResponseModel responseModel = YSonUtil.convertJson2Model(responseString, responseModelClass);
			success = true;

			onSuccess(responseModel);

		}
		catch (JsonSyntaxException je)
		{
			success = false;
			onError(ERROR_CONVERT);
		}
		catch (Exception e)
		{
			// Any other failure, in the call or in onSuccess, is told as ERROR_CALL.
			success = false;
			onError(ERROR_CALL);
		}
	}

	/**
	 * 子类的执行方法
	 * 
	 * @param responseModel
	 *            逻辑层返回值
	 */
	public abstract <RequestModel extends Model> void onSuccess(ResponseModel responseModel);

	/**
	 * 数据转化发生异常（ERROR_CONVERT）或调用失败（ERROR_CALL）
	 * 
	 * @param error
	 */
	public void onError(int error)
	{
		DebugLog.i(TAG, responseModelClass.getSimpleName() + " : " + error);
	}

	/**
	 * 执行一次查询，并返回查询结果 不建议耗时操作使用 这种方式
	 * 
	 * @param request
	 *            请求参数
	 * @return 返回查询结果
	 */
	public static <ResponseModel extends Model> ResponseModel query(Object request, Class<ResponseModel> responseModelClass)
	{
		ResponseModel responseModel = null;
		try
		{
			// 将Task参数转与Json字符串
			String requestStr = YSonUtil.convertModel2Json(request);

			// 调用逻辑层方法
			long startTime = System.currentTimeMillis();

			String responseString = LogicInterface.rpc_call(requestStr);

			long useTime = System.currentTimeMillis() - startTime;

			DebugLog.i(TAG, request.getClass().getSimpleName() + "(use " + useTime + "ms) ");

			// An empty reply, or the text null in any case such as "NULL", skips parsing, and the
			// method returns null, as it also does for every caught failure.
			if (!TextUtils.isEmpty(responseString) && !"null".equals(responseString.toLowerCase()))
			{

				// 将逻辑层返回值与json对象转JavaBean
				responseModel = YSonUtil.convertJson2Model(responseString, responseModelClass);
			}
		}
		catch (JsonSyntaxException je)
		{

			DebugLog.i(TAG, responseModelClass.getSimpleName() + " : json convert error ! ");
		}
		catch (Exception e)
		{

			DebugLog.i(TAG, responseModelClass.getSimpleName() + " : error ");
		}
		return responseModel;
	}

}
