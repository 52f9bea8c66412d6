/*
 * Wraps a Retrofit proxy for GURetrofitI so that each remote generator operation is offered twice:
 * as a blocking method and as a WithCallback variant that enqueues the same call. The constructor
 * builds one OkHttpClient with the project interceptors, timeouts and an Accept header, then a
 * Retrofit instance with a Jackson converter, and finally the proxy. Every later method depends on
 * those three fields being set. Blocking methods execute the call and return the body or headers
 * on a 2xx status. Otherwise they decode the error body into an error bean attached to an
 * operation-specific checked exception, and they wrap transport IOExceptions in RuntimeException.
 * Callback variants route the same outcomes to the matching callback methods instead of throwing.
 */
package com.vd.gu.client.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vd.gu.TechnicalExceptionCreateGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionDeleteGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionLoadGeneratorDefaultException;
import com.vd.gu.TechnicalExceptionTransformDefaultException;
import com.vd.gu.TechnicalExceptionTransformListDefaultException;
import com.vd.gu.TechnicalExceptionTransformListWithOldContentDefaultException;
import com.vd.gu.TechnicalExceptionTransformWithOldContentDefaultException;
import com.vd.gu.client.GUClientI;
import com.vd.gu.client.ResultForCreateGenerator;
import com.vd.gu.definition.basic.ErrorBean;
import com.vd.gu.definition.basic.FileBean;
import com.vd.gu.definition.basic.LoadErrorBean;
import com.vd.gu.definition.basic.LoadResultBean;
import com.vd.gu.definition.basic.OptionBean;
import com.vd.gu.definition.basic.TargetContentBean;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * This class can be used instead of the Retrofit service instance.
 * It uses the service instance under the hood and offers a better exception handling.
 *
 */
public class GUClient implements GUClientI {
    
    /**
     * Final and kept for the client's whole lifetime; getConfiguration hands out this same
     * instance.
     */
    private final GUClientConfiguration configuration;
    
    /**
     * Built once in the constructor and given to Retrofit, so every call shares its connection
     * pool, interceptors and timeouts.
     */
    private OkHttpClient okHttpClient;
    
    /**
     * Besides creating the proxy, this instance supplies the response body converters used in
     * every error branch, so error bodies are decoded with the same Jackson mapper as normal
     * responses.
     */
    private Retrofit retrofit;
    
    /**
     * Each proxy method returns a fresh Call; a Retrofit Call can be executed or enqueued only
     * once, which is why every method below asks the proxy for a new one.
     */
    private GURetrofitI serviceGU;
    
    /**
     * Standard constructor. Please see description of {@link GUClientConfiguration} for details on how to configure the client instance.
     * 
     * @param configuration the configuration object for creating the client instance.
     */
    public GUClient(GUClientConfiguration configuration) {
        this.configuration = configuration;
        
        // Rejects a null configuration with a message naming the parameter, before any of its
        // getters is dereferenced below.
        if (configuration == null) {
            throw new NullPointerException("parameter 'configuration' must not be null");
        }
        
        
        // The three settings objects receive this instance while the constructor is still running,
        // so at this point okHttpClient, retrofit and serviceGU are still null.
        GUClientApplicationInterceptorSettings applicationInterceptorSettings = new GUClientApplicationInterceptorSettings(this);
        GUClientNetworkInterceptorSettings networkInterceptorSettings = new GUClientNetworkInterceptorSettings(this);
        GUClientLoggingInterceptorSettings loggingInterceptorSettings  = new GUClientLoggingInterceptorSettings(this);
        
        // Put the configured media type (default: JSON) into the Accept header of the network interceptor settings.
        LinkedHashMap<String, List<String>> httpHeaders = networkInterceptorSettings.getHttpHeaders();
        // A list is needed because header values in the settings map are lists; exactly one value
        // is placed here.
        ArrayList<String> acceptHeaders = new ArrayList<>();
        if (configuration.getMediaType() == null) {
            acceptHeaders.add("application/json");
        } else {
            // Any non-null media type string is sent unchanged as the sole Accept value, e.g. a
            // configured "application/xml"; it is not validated here.
            acceptHeaders.add(configuration.getMediaType());
        }
        // put replaces any Accept entry already present in the settings map, so the configured
        // value is the one that is sent.
        httpHeaders.put("Accept", acceptHeaders);
        
        // OkHttp runs application interceptors once per call and network interceptors once per
        // network request, each group in the order added. Because the logging interceptor comes
        // after the header interceptor, it sees the request as that interceptor changed it. The
        // three timeout getters must return non-null numbers; each is reduced with intValue and
        // read as milliseconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new GUClientApplicationInterceptor(applicationInterceptorSettings))
                .addNetworkInterceptor(new GUClientNetworkInterceptor(networkInterceptorSettings))
                .addNetworkInterceptor(new GUClientLoggingInterceptor(loggingInterceptorSettings))
                .connectTimeout(configuration.getTimeoutConnect().intValue(), TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.getTimeoutWrite().intValue(), TimeUnit.MILLISECONDS)
                .readTimeout(configuration.getTimeoutRead().intValue(), TimeUnit.MILLISECONDS);
                        
        
        // The customization hook runs after the defaults above, so it can overwrite the timeouts
        // or add further interceptors before the client is built.
        configuration.customizeOkHttpClientBuilder(builder);
        // Configured interceptors are appended as application interceptors after the built-in one,
        // so on an outgoing request they run after it; getInterceptors must not return null.
        configuration.getInterceptors().forEach(i -> builder.addInterceptor(i));
        
        
        // The built client keeps its own copy of the builder state, so later changes to the
        // builder or to the timeout values do not reach it.
        okHttpClient = builder.build();
        
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit resolves each relative endpoint path against this base URL and rejects a base
        // URL whose path does not end in a slash.
        retrofitBuilder.baseUrl(configuration.getUrl().toString());
        // Because getPrimitiveConverterFactory returns null, the set holds only the Jackson
        // factory, so all request and response bodies go through Jackson.
        getConverterFactories().forEach(factory -> retrofitBuilder.addConverterFactory(factory));
        retrofitBuilder.client(okHttpClient);
        
        retrofit = retrofitBuilder.build();
        
        // create returns a dynamic proxy whose method annotations in GURetrofitI define the HTTP
        // requests; it needs the fully built retrofit, hence this last step.
        serviceGU = retrofit.create(GURetrofitI.class);
        
    }
    
    /**
     * Blocks the calling thread until the server answers. A 2xx result yields the Location header
     * value, which is null when the header is absent. On any other status the error body is
     * decoded into an ErrorBean and thrown inside the checked exception; for example, a 409 with
     * reason "Conflict" gives the message "status:409, message:Conflict".
     */
    @Override
    public ResultForCreateGenerator  createGenerator(String generatorId,String generatorVersion,List<OptionBean>  request) throws TechnicalExceptionCreateGeneratorDefaultException   {
        Call<ResponseBody> call = serviceGU.createGenerator(generatorId,generatorVersion,request);
        Response<ResponseBody> response = null;
        try {
          // A connect failure or timeout surfaces here as an IOException subclass before response
          // is assigned, so the catches below see response as null.
          response = call.execute();
          // isSuccessful is true for status codes 200 through 299; everything else, including 3xx
          // codes that reach this point, takes the error branch.
          if (response.isSuccessful()) {
             return new ResultForCreateGenerator(response.headers().get("Location"));
          } else {
              TechnicalExceptionCreateGeneratorDefaultException e = new TechnicalExceptionCreateGeneratorDefaultException("status:"+response.code()+", message:"+response.message());
              Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
              // If the error body cannot be decoded, the IOException skips the throw below and
              // lands in the last catch, with the status prefix because response is already set.
              ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
              e.setResponseCodeDefault(exceptionData);  
              throw e;
          }        
          
        } catch (ConnectException e) {
          throw new RuntimeException(e.getMessage(), e);
        } catch (SocketTimeoutException e) {
          throw new RuntimeException ("connection took to long, timeout", e);
        } catch (IOException e) {
          // Example: a 502 "Bad Gateway" whose error body is not valid JSON gives "IOException:
          // http status code: 502 Bad Gateway: " followed by the parser message. When execute
          // itself failed, response is null and only the cause message follows "IOException: ".
          throw new RuntimeException("IOException: "+((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e);
        }
    }

    /**
     * Returns at once, and Retrofit invokes the callback later from its callback executor rather
     * than on the caller's thread. The checked exception is never thrown from here. A 2xx goes to
     * onSuccess, a non-2xx status goes to onTechnicalExceptionCreateGeneratorDefault with the
     * decoded ErrorBean, and a failed request goes to onFailure.
     */
    @Override
    public void createGeneratorWithCallback(String generatorId,String generatorVersion,List<OptionBean>  request, final CreateGeneratorCallback callback)  {
        Call<ResponseBody> call = serviceGU.createGenerator(generatorId,generatorVersion,request);
        call.enqueue(new Callback<ResponseBody>() {
          // onResponse fires for every HTTP response, error statuses included; only a request that
          // produced no response at all reaches onFailure below.
          @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
              try {
                  if (response.isSuccessful()) {
                       callback.onSuccess(new ResultForCreateGenerator(response.headers().get("Location")));
                      
                  } else {
                      // The exception is built and thrown inside the try only so that the catch
                      // below can hand it to its dedicated callback method.
                      TechnicalExceptionCreateGeneratorDefaultException e = new TechnicalExceptionCreateGeneratorDefaultException("status:"+response.code()+", message:"+response.message());
                      Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
                      ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
                      e.setResponseCodeDefault(exceptionData);  
                      throw e;
                  }
              } catch (TechnicalExceptionCreateGeneratorDefaultException e) {
                  callback.onTechnicalExceptionCreateGeneratorDefault(e);
              } catch (Exception e) {
                  callback.onFailure(new IOException(((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e));
              }
              
          }
      
          // Transport failures, such as connect errors or timeouts, are passed on unwrapped,
          // unlike the other failures raised in onResponse.
          @Override public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            callback.onFailure(throwable);
          }
        });
    }

    /**
     * A 2xx status ends the method without reading the body. Other statuses are reported as in
     * createGenerator, with the error body decoded into an ErrorBean and transport failures
     * wrapped in RuntimeException.
     */
    @Override
    public void deleteGenerator(String id) throws TechnicalExceptionDeleteGeneratorDefaultException   {
        Call<ResponseBody> call = serviceGU.deleteGenerator(id);
        Response<ResponseBody> response = null;
        try {
          response = call.execute();
          if (response.isSuccessful()) {
             return;
          } else {
              TechnicalExceptionDeleteGeneratorDefaultException e = new TechnicalExceptionDeleteGeneratorDefaultException("status:"+response.code()+", message:"+response.message());
              Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
              ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
              e.setResponseCodeDefault(exceptionData);  
              throw e;
          }        
          
        } catch (ConnectException e) {
          throw new RuntimeException(e.getMessage(), e);
        } catch (SocketTimeoutException e) {
          throw new RuntimeException ("connection took to long, timeout", e);
        } catch (IOException e) {
          throw new RuntimeException("IOException: "+((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e);
        }
    }

    /**
     * Same routing as createGeneratorWithCallback, but onSuccess takes no argument because the
     * delete response body is never read.
     */
    @Override
    public void deleteGeneratorWithCallback(String id, final DeleteGeneratorCallback callback)  {
        Call<ResponseBody> call = serviceGU.deleteGenerator(id);
        call.enqueue(new Callback<ResponseBody>() {
          @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
              try {
                  if (response.isSuccessful()) {
                       callback.onSuccess();
                      
                  } else {
                      TechnicalExceptionDeleteGeneratorDefaultException e = new TechnicalExceptionDeleteGeneratorDefaultException("status:"+response.code()+", message:"+response.message());
                      Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
                      ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
                      e.setResponseCodeDefault(exceptionData);  
                      throw e;
                  }
              } catch (TechnicalExceptionDeleteGeneratorDefaultException e) {
                  callback.onTechnicalExceptionDeleteGeneratorDefault(e);
              } catch (Exception e) {
                  // Reached for error-body decoding failures or exceptions from onSuccess; the
                  // message gets the status prefix, e.g. "http status code: 500 Internal Server
                  // Error: " plus the cause message.
                  callback.onFailure(new IOException(((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e));
              }
              
          }
      
          @Override public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            callback.onFailure(throwable);
          }
        });
    }

    /**
     * Sends the file list and returns the body that Jackson decoded into a LoadResultBean; for a
     * 204 or 205 status Retrofit yields a null body. Unlike the other operations, the error body
     * here is decoded into a LoadErrorBean.
     */
    @Override
    public LoadResultBean  loadGenerator(String id,List<FileBean>  request) throws TechnicalExceptionLoadGeneratorDefaultException   {
        Call<LoadResultBean> call = serviceGU.loadGenerator(id,request);
        Response<LoadResultBean> response = null;
        try {
          response = call.execute();
          if (response.isSuccessful()) {
             return response.body();
          } else {
              TechnicalExceptionLoadGeneratorDefaultException e = new TechnicalExceptionLoadGeneratorDefaultException("status:"+response.code()+", message:"+response.message());
              // Decodes into LoadErrorBean rather than ErrorBean, matching what
              // setResponseCodeDefault of this exception type accepts.
              Converter<ResponseBody, LoadErrorBean> responseBodyConverter = retrofit.responseBodyConverter(LoadErrorBean.class, new Annotation[0]);
              LoadErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
              e.setResponseCodeDefault(exceptionData);  
              throw e;
          }        
          
        } catch (ConnectException e) {
          throw new RuntimeException(e.getMessage(), e);
        } catch (SocketTimeoutException e) {
          throw new RuntimeException ("connection took to long, timeout", e);
        } catch (IOException e) {
          throw new RuntimeException("IOException: "+((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e);
        }
    }

    /**
     * Asynchronous form of loadGenerator. The body passed to onSuccess may be null as in the
     * blocking form, and error bodies are decoded into LoadErrorBean before they reach
     * onTechnicalExceptionLoadGeneratorDefault.
     */
    @Override
    public void loadGeneratorWithCallback(String id,List<FileBean>  request, final LoadGeneratorCallback callback)  {
        Call<LoadResultBean> call = serviceGU.loadGenerator(id,request);
        call.enqueue(new Callback<LoadResultBean>() {
          @Override public void onResponse(Call<LoadResultBean> call, Response<LoadResultBean> response) {
              try {
                  if (response.isSuccessful()) {
                       callback.onSuccess(response.body());
                      
                  } else {
                      TechnicalExceptionLoadGeneratorDefaultException e = new TechnicalExceptionLoadGeneratorDefaultException("status:"+response.code()+", message:"+response.message());
                      Converter<ResponseBody, LoadErrorBean> responseBodyConverter = retrofit.responseBodyConverter(LoadErrorBean.class, new Annotation[0]);
                      LoadErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
                      e.setResponseCodeDefault(exceptionData);  
                      throw e;
                  }
              } catch (TechnicalExceptionLoadGeneratorDefaultException e) {
                  callback.onTechnicalExceptionLoadGeneratorDefault(e);
              } catch (Exception e) {
                  callback.onFailure(new IOException(((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e));
              }
              
          }
      
          @Override public void onFailure(Call<LoadResultBean> call, Throwable throwable) {
            callback.onFailure(throwable);
          }
        });
    }

    /**
     * Requests the content for one reference of the given id and returns it as a
     * TargetContentBean. Non-2xx statuses carry an ErrorBean inside the checked exception, and
     * transport failures become RuntimeException.
     */
    @Override
    public TargetContentBean  transform(String id,String reference) throws TechnicalExceptionTransformDefaultException   {
        Call<TargetContentBean> call = serviceGU.transform(id,reference);
        Response<TargetContentBean> response = null;
        try {
          response = call.execute();
          if (response.isSuccessful()) {
             return response.body();
          } else {
              TechnicalExceptionTransformDefaultException e = new TechnicalExceptionTransformDefaultException("status:"+response.code()+", message:"+response.message());
              Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
              ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
              e.setResponseCodeDefault(exceptionData);  
              throw e;
          }        
          
        } catch (ConnectException e) {
          throw new RuntimeException(e.getMessage(), e);
        } catch (SocketTimeoutException e) {
          throw new RuntimeException ("connection took to long, timeout", e);
        } catch (IOException e) {
          throw new RuntimeException("IOException: "+((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e);
        }
    }

    /**
     * Asynchronous form of transform. Decoding failures and exceptions from onSuccess go to
     * onFailure, and non-2xx statuses go to onTechnicalExceptionTransformDefault.
     */
    @Override
    public void transformWithCallback(String id,String reference, final TransformCallback callback)  {
        Call<TargetContentBean> call = serviceGU.transform(id,reference);
        call.enqueue(new Callback<TargetContentBean>() {
          @Override public void onResponse(Call<TargetContentBean> call, Response<TargetContentBean> response) {
              try {
                  if (response.isSuccessful()) {
                       callback.onSuccess(response.body());
                      
                  } else {
                      TechnicalExceptionTransformDefaultException e = new TechnicalExceptionTransformDefaultException("status:"+response.code()+", message:"+response.message());
                      Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
                      ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
                      e.setResponseCodeDefault(exceptionData);  
                      throw e;
                  }
              } catch (TechnicalExceptionTransformDefaultException e) {
                  callback.onTechnicalExceptionTransformDefault(e);
              } catch (Exception e) {
                  callback.onFailure(new IOException(((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e));
              }
              
          }
      
          @Override public void onFailure(Call<TargetContentBean> call, Throwable throwable) {
            callback.onFailure(throwable);
          }
        });
    }

    /**
     * Issues the request without a response body and returns only the response headers, as a map
     * from each header name to all its values; OkHttp's toMultimap lowercases the names. No error
     * body is decoded and no checked exception is declared.
     */
    @Override
    public Map<String, List<String>>  transformHead(String id,String reference)   {
        Call<Void> call = serviceGU.transformHead(id,reference);
        Response<Void> response = null;
        try {
          response = call.execute();
          if (response.isSuccessful()) {
             return response.headers().toMultimap();
          } else {
              // The status failure is thrown as an IOException so that the last catch turns it
              // into a RuntimeException with the status prefix, e.g. "IOException: http status
              // code: 404 Not Found: " followed by this message.
              throw new IOException("response was not successfull");
          }        
          
        } catch (ConnectException e) {
          throw new RuntimeException(e.getMessage(), e);
        } catch (SocketTimeoutException e) {
          throw new RuntimeException ("connection took to long, timeout", e);
        } catch (IOException e) {
          throw new RuntimeException("IOException: "+((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e);
        }
    }

    /**
     * Has no operation-specific callback method: a non-2xx status and any exception thrown by
     * onSuccess both reach onFailure as an IOException carrying the status code and reason.
     */
    @Override
    public void transformHeadWithCallback(String id,String reference, final TransformHeadCallback callback)  {
        Call<Void> call = serviceGU.transformHead(id,reference);
        call.enqueue(new Callback<Void>() {
          @Override public void onResponse(Call<Void> call, Response<Void> response) {
              try {
                  if (response.isSuccessful()) {
                       callback.onSuccess(response.headers().toMultimap());
                      
                  } else {
                      throw new IOException("response was not successfull");
                  }
              } catch (Exception e) {
                  callback.onFailure(new IOException(((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e));
              }
              
          }
      
          @Override public void onFailure(Call<Void> call, Throwable throwable) {
            callback.onFailure(throwable);
          }
        });
    }

    /**
     * Like transform, but also sends a FileBean as the JSON request body together with id and
     * reference.
     */
    @Override
    public TargetContentBean  transformWithOldContent(String id,String reference,FileBean  request) throws TechnicalExceptionTransformWithOldContentDefaultException   {
        Call<TargetContentBean> call = serviceGU.transformWithOldContent(id,reference,request);
        Response<TargetContentBean> response = null;
        try {
          response = call.execute();
          if (response.isSuccessful()) {
             return response.body();
          } else {
              TechnicalExceptionTransformWithOldContentDefaultException e = new TechnicalExceptionTransformWithOldContentDefaultException("status:"+response.code()+", message:"+response.message());
              Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
              ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
              e.setResponseCodeDefault(exceptionData);  
              throw e;
          }        
          
        } catch (ConnectException e) {
          throw new RuntimeException(e.getMessage(), e);
        } catch (SocketTimeoutException e) {
          throw new RuntimeException ("connection took to long, timeout", e);
        } catch (IOException e) {
          throw new RuntimeException("IOException: "+((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e);
        }
    }

    /**
     * Asynchronous form of transformWithOldContent; non-2xx statuses reach
     * onTechnicalExceptionTransformWithOldContentDefault with the decoded ErrorBean.
     */
    @Override
    public void transformWithOldContentWithCallback(String id,String reference,FileBean  request, final TransformWithOldContentCallback callback)  {
        Call<TargetContentBean> call = serviceGU.transformWithOldContent(id,reference,request);
        call.enqueue(new Callback<TargetContentBean>() {
          @Override public void onResponse(Call<TargetContentBean> call, Response<TargetContentBean> response) {
              try {
                  if (response.isSuccessful()) {
                       callback.onSuccess(response.body());
                      
                  } else {
                      TechnicalExceptionTransformWithOldContentDefaultException e = new TechnicalExceptionTransformWithOldContentDefaultException("status:"+response.code()+", message:"+response.message());
                      Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
                      ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
                      e.setResponseCodeDefault(exceptionData);  
                      throw e;
                  }
              } catch (TechnicalExceptionTransformWithOldContentDefaultException e) {
                  callback.onTechnicalExceptionTransformWithOldContentDefault(e);
              } catch (Exception e) {
                  callback.onFailure(new IOException(((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e));
              }
              
          }
      
          @Override public void onFailure(Call<TargetContentBean> call, Throwable throwable) {
            callback.onFailure(throwable);
          }
        });
    }

    /**
     * Sends a list of strings and returns the map of TargetContentBean values that the server
     * answers with. Jackson's default Map type keeps the order of the JSON keys, and a 204 or 205
     * status gives null.
     */
    @Override
    public Map<String,TargetContentBean>  transformList(String id,List<String>  request) throws TechnicalExceptionTransformListDefaultException   {
        Call<Map<String,TargetContentBean>> call = serviceGU.transformList(id,request);
        Response<Map<String,TargetContentBean>> response = null;
        try {
          response = call.execute();
          if (response.isSuccessful()) {
             return response.body();
          } else {
              TechnicalExceptionTransformListDefaultException e = new TechnicalExceptionTransformListDefaultException("status:"+response.code()+", message:"+response.message());
              Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
              ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
              e.setResponseCodeDefault(exceptionData);  
              throw e;
          }        
          
        } catch (ConnectException e) {
          throw new RuntimeException(e.getMessage(), e);
        } catch (SocketTimeoutException e) {
          throw new RuntimeException ("connection took to long, timeout", e);
        } catch (IOException e) {
          throw new RuntimeException("IOException: "+((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e);
        }
    }

    /**
     * Asynchronous form of transformList; the map passed to onSuccess may be null as in the
     * blocking form.
     */
    @Override
    public void transformListWithCallback(String id,List<String>  request, final TransformListCallback callback)  {
        Call<Map<String,TargetContentBean>> call = serviceGU.transformList(id,request);
        call.enqueue(new Callback<Map<String,TargetContentBean>>() {
          @Override public void onResponse(Call<Map<String,TargetContentBean>> call, Response<Map<String,TargetContentBean>> response) {
              try {
                  if (response.isSuccessful()) {
                       callback.onSuccess(response.body());
                      
                  } else {
                      TechnicalExceptionTransformListDefaultException e = new TechnicalExceptionTransformListDefaultException("status:"+response.code()+", message:"+response.message());
                      Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
                      ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
                      e.setResponseCodeDefault(exceptionData);  
                      throw e;
                  }
              } catch (TechnicalExceptionTransformListDefaultException e) {
                  callback.onTechnicalExceptionTransformListDefault(e);
              } catch (Exception e) {
                  callback.onFailure(new IOException(((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e));
              }
              
          }
      
          @Override public void onFailure(Call<Map<String,TargetContentBean>> call, Throwable throwable) {
            callback.onFailure(throwable);
          }
        });
    }

    /**
     * Sends a map of FileBean values as the JSON body and returns the resulting map of
     * TargetContentBean values; error handling matches transformList.
     */
    @Override
    public Map<String,TargetContentBean>  transformListWithOldContent(String id,Map<String,FileBean>  request) throws TechnicalExceptionTransformListWithOldContentDefaultException   {
        Call<Map<String,TargetContentBean>> call = serviceGU.transformListWithOldContent(id,request);
        Response<Map<String,TargetContentBean>> response = null;
        try {
          response = call.execute();
          if (response.isSuccessful()) {
             return response.body();
          } else {
              TechnicalExceptionTransformListWithOldContentDefaultException e = new TechnicalExceptionTransformListWithOldContentDefaultException("status:"+response.code()+", message:"+response.message());
              Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
              ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
              e.setResponseCodeDefault(exceptionData);  
              throw e;
          }        
          
        } catch (ConnectException e) {
          throw new RuntimeException(e.getMessage(), e);
        } catch (SocketTimeoutException e) {
          throw new RuntimeException ("connection took to long, timeout", e);
        } catch (IOException e) {
          throw new RuntimeException("IOException: "+((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e);
        }
    }

    /**
     * Asynchronous form of transformListWithOldContent; non-2xx statuses reach
     * onTechnicalExceptionTransformListWithOldContentDefault, and decoding failures reach
     * onFailure.
     */
    @Override
    public void transformListWithOldContentWithCallback(String id,Map<String,FileBean>  request, final TransformListWithOldContentCallback callback)  {
        Call<Map<String,TargetContentBean>> call = serviceGU.transformListWithOldContent(id,request);
        call.enqueue(new Callback<Map<String,TargetContentBean>>() {
          @Override public void onResponse(Call<Map<String,TargetContentBean>> call, Response<Map<String,TargetContentBean>> response) {
              try {
                  if (response.isSuccessful()) {
                       callback.onSuccess(response.body());
                      
                  } else {
                      TechnicalExceptionTransformListWithOldContentDefaultException e = new TechnicalExceptionTransformListWithOldContentDefaultException("status:"+response.code()+", message:"+response.message());
                      Converter<ResponseBody, ErrorBean> responseBodyConverter = retrofit.responseBodyConverter(ErrorBean.class, new Annotation[0]);
                      ErrorBean exceptionData = responseBodyConverter.convert(response.errorBody());
                      e.setResponseCodeDefault(exceptionData);  
                      throw e;
                  }
              } catch (TechnicalExceptionTransformListWithOldContentDefaultException e) {
                  callback.onTechnicalExceptionTransformListWithOldContentDefault(e);
              } catch (Exception e) {
                  callback.onFailure(new IOException(((response != null)? "http status code: "+response.code()+" "+response.message()+": " : "")+e.getMessage(), e));
              }
              
          }
      
          @Override public void onFailure(Call<Map<String,TargetContentBean>> call, Throwable throwable) {
            callback.onFailure(throwable);
          }
        });
    }

    /*
     * private methods
    */
    
    /**
     * Returns the ObjectMapper instance that this instance will use for serialization/deserialization of JSON objects.
     * Unknown properties are ignored on deserialization.
     * 
     * @return the ObjectMapper that will be used for serialization/deserialization of JSON objects.
     */
    private ObjectMapper getJacksonObjectMapper() {
        // A new mapper on each call; getConverterFactories calls this once per constructor, so
        // each client has its own mapper.
        ObjectMapper result = new ObjectMapper();
        result.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return result;
    }
    
    /**
     * Returns the converter factories that will be used when serializing/deserializing REST objects. Will add a JacksonConverterFactory and if the method 
     * {@link #getPrimitiveConverterFactory()} returns something != null, that converter will be added too.
     * 
     * @return the converter factories that will be used when serializing/deserializing REST objects.
     */
    private Set<retrofit2.Converter.Factory> getConverterFactories() {
        // A fresh set per call; it is used only to feed the Retrofit builder in the constructor.
        Set<retrofit2.Converter.Factory> factories = new HashSet<retrofit2.Converter.Factory>();
        retrofit2.Converter.Factory primitiveConverterFactory = getPrimitiveConverterFactory();
        // A null factory is skipped so that Retrofit never receives a null converter factory.
        if (primitiveConverterFactory  != null) {
            factories.add(primitiveConverterFactory);
        }
        // Serves request bodies such as the OptionBean list, successful response bodies, and the
        // error bodies converted through retrofit.responseBodyConverter.
        factories.add(JacksonConverterFactory.create(getJacksonObjectMapper()));
        return factories;
    }
    
    /**
     * Returns null, so getConverterFactories adds no factory besides Jackson.
     */
    private retrofit2.Converter.Factory getPrimitiveConverterFactory() {
        return null;
    }

    /**
     * Returns the instance given to the constructor, not a copy; the timeouts and interceptor list
     * were already read from it during construction.
     */
    public GUClientConfiguration getConfiguration() {
        return configuration;
    }
}
