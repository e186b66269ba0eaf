/*
 * Retrofit endpoints for chats: logging in, fetching contacts and private chats, managing users
 * and admins, invites and invite codes, files, search and chat updates. Every method is a POST
 * with a body, even those that only read data, and Retrofit rejects a null body, so callers always
 * pass a body object. Responses arrive as an RxJava Single of one of six models, and the shared
 * chats model is used by most calls. Path identifiers differ by call (qbChatId, chatId, inviteId,
 * jobId or user ids), and the value must match the segment the method declares.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScChatsAddFileResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsInvitesResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsJoinByInviteResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsFilesOrSearchResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ScChatsAPI {
    @POST("chats/addAdmin/{qbChatId}")
    Single<ScChatsResponseModel> scChatsAddAdmin(
            @Path("qbChatId") String param_qbChatId,
            @Body Object body
    );

    @POST("chats/addFile/{chatId}")
    Single<ScChatsAddFileResponseModel> scChatsAddFile(
            @Path("chatId") String param_chatId,
            @Body Object body
    );

    @POST("chats/addUsers/{qbChatId}")
    Single<ScChatsResponseModel> scChatsAddUser(
            @Path("qbChatId") String param_qbChatId,
            @Body Object body
    );

    @POST("chats/confirmInvites/{inviteId}")
    Single<ScGenericResponseModel> scChatsConfirmInvites(
            @Path("inviteId") String param_inviteId,
            @Body Object body
    );

    /**
     * jobId is an Integer here but a String in getContacts. Both end up as the same path text, so
     * 5 and "5" each give …/5/….
     */
    @POST("chats/getChatOptions/{jobId}/{qbChatId}")
    Single<ScChatsResponseModel> scChatsGetChatOptions(
            @Path("jobId") Integer param_jobId,
            @Path("qbChatId") String param_qbChatId,
            @Body Object body
    );

    @POST("chats/getContacts/{jobId}")
    Single<ScChatsResponseModel> scChatsGetContacts(
            @Path("jobId") String param_jobId,
            @Body Object body
    );

    /**
     * The three segments follow parameter order: volunteerId "3", userId "9" and type "x" yield
     * chats/getPrivateChat/3/9/x.
     */
    @POST("chats/getPrivateChat/{volunteerId}/{userId}/{type}")
    Single<ScChatsResponseModel> scChatsGetPrivateChat(
            @Path("volunteerId") String param_volunteerId,
            @Path("userId") String param_userId,
            @Path("type") String param_type,
            @Body Object body
    );

    @POST("chats/getUsersByQbIds")
    Single<ScChatsResponseModel> scChatsGetUsersByQbIds(@Body Object body);

    @POST("chats/invitePrivateChat")
    Single<ScGenericResponseModel> scChatsInvitePrivateChat(@Body Object body);

    @POST("chats/joinByInvite")
    Single<ScChatsJoinByInviteResponseModel> scChatsJoinByInvite(@Body Object body);

    @POST("chats/listChats/{qbChatId}")
    Single<ScChatsResponseModel> scChatsListChats(
            @Path("qbChatId") String param_qbChatId,
            @Body Object body
    );

    /**
     * Paging goes in the path as strings, so chat "c1" with page "2" and limit "50" requests
     * chats/listFiles/c1/2/50.
     */
    @POST("chats/listFiles/{chatId}/{page}/{limit}")
    Single<ScChatsFilesOrSearchResponseModel> scChatsListFiles(
            @Path("chatId") String param_chatId,
            @Path("page") String param_page,
            @Path("limit") String param_limit,
            @Body Object body
    );

    @POST("chats/listInvites")
    Single<ScChatsInvitesResponseModel> scChatsListInvites(@Body Object body);

    @POST("chats/listUsers/{chatId}")
    Single<ScChatsResponseModel> scChatsListUsers(
            @Path("chatId") String param_chatId,
            @Body Object body
    );

    @POST("chats/loginUser")
    Single<ScChatsResponseModel> scChatsLoginUser(@Body Object body);

    /**
     * Answers with the invites model rather than the chats model, the same type listInvites
     * returns.
     */
    @POST("chats/refreshInviteCode/{qbChatId}")
    Single<ScChatsInvitesResponseModel> scChatsRefreshInviteCode(
            @Path("qbChatId") String param_qbChatId,
            @Body Object body
    );

    @POST("chats/removeAdmin/{qbChatId}")
    Single<ScChatsResponseModel> scChatsRemoveAdmin(
            @Path("qbChatId") String param_qbChatId,
            @Body Object body
    );

    @POST("chats/removeUsers/{qbChatId}")
    Single<ScChatsResponseModel> scChatsRemoveUsers(
            @Path("qbChatId") String param_qbChatId,
            @Body Object body
    );

    /**
     * Search sends its criteria in the body and receives the same files-or-search model as
     * listFiles.
     */
    @POST("chats/s/{chatId}")
    Single<ScChatsFilesOrSearchResponseModel> scChatsSearch(
            @Path("chatId") String param_chatId,
            @Body Object body
    );

    /**
     * The path needs both the invite id and the chat id, with the invite id first.
     */
    @POST("chats/uninvite/{inviteId}/{qbChatId}")
    Single<ScChatsResponseModel> scChatsUninvite(
            @Path("inviteId") String param_inviteId,
            @Path("qbChatId") String param_qbChatId,
            @Body Object body
    );

    @POST("chats/updateChat/{chatId}")
    Single<ScChatsResponseModel> scChatsUpdateChat(
            @Path("chatId") String param_chatId,
            @Body Object body
    );
}
