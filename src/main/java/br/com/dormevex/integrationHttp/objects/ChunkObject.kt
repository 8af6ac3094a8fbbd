package br.com.dormevex.integrationHttp.objects

/**
 * One frame of a file sent in chunks: the message JSON, the chunk count, this chunk's number and
 * its Base64 data. The frame whose chunkNumber equals totalChunks closes the file.
 */
data class ChunkObject(val message: String, val totalChunks: Int, val chunkNumber: Int, val data: String)
