// Stand-in for the app's signaling server, which can't be had: socket.io on Node. It checks each
// user's auth_token, pairs two waiting users (createoffer to the one who waited), relays offer,
// answer, candidate and Leave to "To", and answers failedconnect with nouser {url}, one of the
// videos it serves under /videos/. Settings: PORT (0 picks a free one) and API_KEY.
const http = require('http');
const fs = require('fs');
const path = require('path');

const PORT = Number(process.env.PORT || 3000);
const API_KEY = process.env.API_KEY || 'randomvideochat-local-api-key';
const VIDEOS = path.join(__dirname, 'videos');

const server = http.createServer((req, res) => {
  const name = decodeURIComponent(req.url).replace(/^\/videos\//, '');
  if (req.url.startsWith('/videos/') && fs.readdirSync(VIDEOS).includes(name)) {
    res.writeHead(200, {'Content-Type': 'video/mp4'});
    fs.createReadStream(path.join(VIDEOS, name)).pipe(res);
  } else {
    res.writeHead(404);
    res.end();
  }
});
const io = require('socket.io')(server);
let waiting = [];

io.use((socket, next) => {
  // The client drops Base64's padding and newline and sends "+" as a space.
  const raw = String(socket.handshake.query.auth_token || '').replace(/ /g, '+');
  if (Buffer.from(raw, 'base64').toString() === API_KEY) {
    next();
  } else {
    console.log('refused', socket.id);
    next(new Error('not authorized'));
  }
});

io.on('connection', (socket) => {
  console.log('user', socket.id);
  const other = waiting.shift();
  if (other) {
    console.log('createoffer', other.id, socket.id);
    other.partner = socket.id;
    socket.partner = other.id;
    other.emit('createoffer', {id: socket.id});
  } else {
    waiting.push(socket);
  }
  for (const event of ['offer', 'answer']) {
    socket.on(event, (data) => {
      console.log(event, socket.id, data.To);
      io.to(data.To).emit(event, {sdp: data.sdp, from: socket.id});
    });
  }
  socket.on('candidate', (data) => {
    console.log('candidate', socket.id, data.To);
    io.to(data.To).emit('candidate', data);
  });
  socket.on('Leave', (data) => {
    console.log('Leave', socket.id, data.To);
    io.to(data.To).emit('Leave');
    socket.partner = null;
  });
  socket.on('connected', () => console.log('connected', socket.id, 'busy with', socket.partner));
  socket.on('failedconnect', () => {
    waiting = waiting.filter((s) => s !== socket);
    const videos = fs.readdirSync(VIDEOS);
    const url = videos[Math.floor(Math.random() * videos.length)];
    console.log('nouser', socket.id, url);
    socket.emit('nouser', {url: url});
  });
  socket.on('disconnect', () => {
    console.log('disconnect', socket.id);
    waiting = waiting.filter((s) => s !== socket);
    if (socket.partner) {
      io.to(socket.partner).emit('Leave');
    }
  });
});

server.listen(PORT, () => console.log('listening', server.address().port));
