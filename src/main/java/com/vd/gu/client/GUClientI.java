/*
 * Defines the client side of a remote generation service: every operation has a blocking form that
 * returns its result or throws its own checked exception, and a form that takes a callback instead
 * of returning anything. Every method after creation takes an id naming a generation. That
 * generation is loaded with a list of files and then asked for transformed content, either for one
 * path or as a batch whose result is a map. Each callback reports through a success hook, a hook
 * typed to that operation's exception, and a general failure hook; transformHead has no typed
 * exception in either form.
 */
package com.vd.gu.client;

import com.vd.gu.TechnicalExceptionCreateGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionDeleteGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionLoadGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionTransformDefaultException;
import com.vd.gu.TechnicalExceptionTransformListDefaultException;
import com.vd.gu.TechnicalExceptionTransformListWithOldContentDefaultException;
import com.vd.gu.TechnicalExceptionTransformWithOldContentDefaultException;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.util.List;
import java.util.Map;

public interface GUClientI {
		/* ___________________________________________________________________________________________________ */
		/* _________ Initialize a new generator. _____________________________________________________________ */
		/* ___________________________________________________________________________________________________ */
		ResultForCreateGenerator createGenerator(String generatorId, String generatorVersion,
				List<OptionBean>options)throws TechnicalExceptionCreateGeneratorDefaultException ;
		/**
		 * Callback form of createGenerator; it returns nothing, so the result or error reaches the
		 * caller only through the hooks of CreateGeneratorCallback.
		 */
		void createGeneratorWithCallback(String generatorId, String generatorVersion, List<OptionBean>options,
				CreateGeneratorCallback callback);
		
		/* ___________________________________________________________________________________________________ */
		/* _________ Removes a Generation from the REST Model Contributor server.	_______________________________ */
		/* ___________________________________________________________________________________________________ */
		void deleteGenerator(String id)throws TechnicalExceptionDeleteGeneratorDefaultException ;
		/**
		 * Callback form of deleteGenerator; a delete yields no value, so
		 * DeleteGeneratorCallback.onSuccess takes no argument.
		 */
		void deleteGeneratorWithCallback(String id, DeleteGeneratorCallback callback);
		
		/* ___________________________________________________________________________________________________ */
		/* _________ Load a set of source containers into the GenerationEntity_________________________________ */
		/* ___________________________________________________________________________________________________ */
		LoadResultBean loadGenerator(String id, List<FileBean> model)throws TechnicalExceptionLoadGeneratorDefaultException ;
		/**
		 * Callback form of loadGenerator; the LoadResultBean is passed to
		 * LoadGeneratorCallback.onSuccess instead of being returned.
		 */
		void loadGeneratorWithCallback(String id, List<FileBean> model, LoadGeneratorCallback callback);
		
		/* ___________________________________________________________________________________________________ */
		/* _________ Main transform method	_____________________________________________________________	 */
		/* ___________________________________________________________________________________________________ */
		TargetContentBean transform(String id, String path)
				throws TechnicalExceptionTransformDefaultException ;
		
		/**
		 * Callback form of transform; the single TargetContentBean for path arrives in
		 * TransformCallback.onSuccess.
		 */
		void transformWithCallback(String id, String path, TransformCallback callback);
		
		/* ___________________________________________________________________________________________________ */
		/* _________ Returns  headers for given file if available	______________________________ ______________ */
		/* ___________________________________________________________________________________________________ */
		Map<String, List<String>>transformHead(String id, String path);
		/**
		 * Unlike the other blocking methods, transformHead declares no checked exception, and its
		 * callback has only success and failure hooks; each key of the returned map carries a list
		 * of values.
		 */
		void transformHeadWithCallback(String id, String path, TransformHeadCallback callback);
		
		/* ___________________________________________________________________________________________________ */
		/* _________ Main transform with diff method	___________________________________________________________ */
		/* ___________________________________________________________________________________________________ */
		TargetContentBean transformWithOldContent(String id, String path, FileBean content)
				throws TechnicalExceptionTransformWithOldContentDefaultException ;
		/**
		 * Callback form of transformWithOldContent; content is the one previous file paired with
		 * path, and the result arrives in onSuccess.
		 */
		void transformWithOldContentWithCallback(String id, String path, FileBean content,
				TransformWithOldContentCallback callback);
		
		/* ___________________________________________________________________________________________________ */
		/* _________Transform a list of resources identified by the reference,_ __________________________________ */
		/* _________the reference is an implementation dependent string	________________________________________ */
		/* ___________________________________________________________________________________________________ */
		Map<String, TargetContentBean> transformList(String id, List<String> references)
				throws TechnicalExceptionTransformListDefaultException ;
		/**
		 * Callback form of transformList; the map handed to onSuccess holds one TargetContentBean
		 * per key.
		 */
		void transformListWithCallback(String id, List<String> references,
				TransformListCallback callback);
		
		/* ___________________________________________________________________________________________________ */
		/* _________ Transform a list of resources with their old content	_____________________________________ */
		/* ___________________________________________________________________________________________________ */
		Map<String, TargetContentBean> transformListWithOldContent(String id, Map<String, FileBean> contents)
				throws TechnicalExceptionTransformListWithOldContentDefaultException;
		/**
		 * Asynchronous form of transformListWithOldContent; contents pairs each reference with its
		 * old content, so one call covers several files.
		 */
		void transformListWithOldContentWithCallback(String id,	Map<String, FileBean> contents,
				TransformListWithOldContentCallback callback);
		
		/**
		 * Receives the outcome of createGeneratorWithCallback through three hooks: onSuccess with
		 * the result, a hook typed to the operation's declared exception, and onFailure taking any
		 * Throwable.
		 */
		interface CreateGeneratorCallback {
			void onSuccess(ResultForCreateGenerator result);
			void onTechnicalExceptionCreateGeneratorDefault(
				TechnicalExceptionCreateGeneratorDefaultException exception);
			void onFailure(Throwable throwable);
		}

		/**
		 * Same three-hook shape as CreateGeneratorCallback, with a no-argument onSuccess because a
		 * delete returns nothing.
		 */
		interface DeleteGeneratorCallback {
			void onSuccess();
			void onTechnicalExceptionDeleteGeneratorDefault(
				TechnicalExceptionDeleteGeneratorDefaultException exception);
			void onFailure(Throwable throwable);
		}

		/**
		 * Outcome of loadGeneratorWithCallback, carrying the LoadResultBean on success.
		 */
		interface LoadGeneratorCallback {
			void onSuccess(LoadResultBean result);
			void onTechnicalExceptionLoadGeneratorDefault(
				TechnicalExceptionLoadGeneratorDefaultException exception);
			void onFailure(Throwable throwable);
		}

		/**
		 * Outcome of transformWithCallback for a single path.
		 */
		interface TransformCallback {
			void onSuccess(TargetContentBean result);
			void onTechnicalExceptionTransformDefault(
				TechnicalExceptionTransformDefaultException exception);
			void onFailure(Throwable throwable);
		}
		
		/**
		 * Has no typed exception hook, matching transformHead, which declares no checked
		 * exception.
		 */
		interface TransformHeadCallback {
			void onSuccess(Map<String, List<String>>headers);
			void onFailure(Throwable throwable);
		}

		/**
		 * Outcome of transformWithOldContentWithCallback; the success value has the same type as
		 * for a plain transform.
		 */
		interface TransformWithOldContentCallback {
			void onSuccess(TargetContentBean result);
			void onTechnicalExceptionTransformWithOldContentDefault(
				TechnicalExceptionTransformWithOldContentDefaultException exception);
			void onFailure(Throwable throwable);
		}
		
		/**
		 * Outcome of transformListWithCallback, delivering the whole result map at once.
		 */
		interface TransformListCallback {
			void onSuccess(Map<String,TargetContentBean> result);
			void onTechnicalExceptionTransformListDefault(
				TechnicalExceptionTransformListDefaultException exception);
			void onFailure(Throwable throwable);
		}

		/**
		 * Outcome of transformListWithOldContentWithCallback, with a map result like
		 * TransformListCallback.
		 */
		interface TransformListWithOldContentCallback {
			void onSuccess(Map<String,TargetContentBean>  result);
			void onTechnicalExceptionTransformListWithOldContentDefault(
				TechnicalExceptionTransformListWithOldContentDefaultException exception);
			void onFailure(Throwable throwable);
		}

}
